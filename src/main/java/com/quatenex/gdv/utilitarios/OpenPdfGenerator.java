/*
 * Builds a landscape A4 PDF report in memory from database rows using OpenPDF. generateOpenPdf
 * writes a title header, then picks a body builder by substring match on the report id; each
 * builder adds a heading paragraph and passes its SQL to construirTabelaGenerica, which turns the
 * column names into header cells and every row into cells. The caller owns the Connection, which
 * is never closed here. Failures surface as IOException, and the document is closed in finally
 * before the bytes are read.
 */
package com.quatenex.gdv.utilitarios;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * Gera relatórios em PDF utilizando a biblioteca OpenPDF.
 */
public class OpenPdfGenerator {

    // Define as fontes a serem usadas no PDF
    private static final Font FONT_TITULO = new Font(Font.HELVETICA, 14, Font.BOLD);
    private static final Font FONT_HEADER = new Font(Font.HELVETICA, 10, Font.BOLD);
    private static final Font FONT_NORMAL = new Font(Font.HELVETICA, 10, Font.NORMAL);

    private final DataHora dataHora = new DataHora();

    /**
     * relatorioId must be non-null, since it is matched with contains. The match is case-sensitive
     * and the first branch that matches wins, so an id containing both "Orcamento" and "pedido"
     * builds the budget list.
     */
    public byte[] generateOpenPdf(String relatorioId, HashMap params, Connection connection) throws DocumentException, IOException {

        // Cria o stream de saída do PDF em memória (ByteArrayOutputStream)
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // rotate() swaps the A4 width and height, giving a landscape page with room for wide
        // tables.
        Document document = new Document(PageSize.A4.rotate()); // Página em paisagem (landscape)

        try {

            // Cria a instância do escritor PDF
            PdfWriter.getInstance(document, os);
            // The document must be open before the first add, so the header and body come after
            // this call.
            document.open();

            // 1. Adiciona o Cabeçalho
            adicionarCabecalho(document, relatorioId, params);

            // 2. Constrói o corpo do Relatório com base no ID
            if (relatorioId.contains("caixaGeralDiario")) {

                construirCaixaGeralDiario(document, params, connection);

            } else if (relatorioId.contains("ProdutoServicos")) {

                // Consulta simples de produtos
                construirTabelaGenerica(document, "SELECT p.codigo, p.descricao, p.preco, e.qtdeDisponivel, e.unidade, p.marca FROM produto p JOIN estoque e ON p.estoque_id = e.id", connection);

            } else if (relatorioId.contains("Orcamento")) {

                construirOrcamento(document, params, connection);

            } else if (relatorioId.contains("pedido")) {

                construirPedido(document, params, connection);

            } else {

                document.add(new Paragraph("Relatório não reconhecido: " + relatorioId, FONT_NORMAL));

            }
        } catch (SQLException e) {

            // SQLException is caught ahead of the generic branch so that it gets its own message
            // and is logged to stderr before being wrapped.
            document.add(new Paragraph("Erro ao buscar dados do banco de dados: " + e.getMessage(), FONT_TITULO));
            System.err.println("SQL Error: " + e.getMessage());
            throw new IOException("Falha na geração do relatório em PDF devido a erro de SQL.", e);

        } catch (Exception e) {

            // Also wraps DocumentException and runtime errors such as a ClassCastException from a
            // wrongly typed parameter.
            throw new IOException("Falha na geração do relatório em PDF.", e);

        } finally {

            // Closing writes the end of the PDF into the stream, so the bytes read below would be
            // incomplete without it.
            if (document.isOpen()) {

                document.close();

            }
        }

        // Reached only on success, after finally has closed the document.
        return os.toByteArray();
    }

    // --- Métodos Auxiliares ---
    /**
     * Adiciona o cabeçalho padrão ao relatório.
     */
    private void adicionarCabecalho(Document document, String relatorioId, Map params) throws DocumentException {

        // Upper-casing first lets the extension be removed whatever its case:
        // "caixa/caixaGeralDiario.jasper" becomes "CAIXA/CAIXAGERALDIARIO.JASPER", then "CAIXA /
        // CAIXAGERALDIARIO".
        String titulo = "RELATÓRIO - " + relatorioId.toUpperCase().replace(".JASPER", "").replace("/", " / ");

        Paragraph pTitulo = new Paragraph(titulo, FONT_TITULO);

        pTitulo.setAlignment(Element.ALIGN_CENTER);
        pTitulo.setSpacingAfter(15);

        document.add(pTitulo);

        document.add(new Paragraph("Data de Geração: " + dataHora.lerData(), FONT_NORMAL));

        if (relatorioId.contains("caixaGeralDiario")) {

            // Both values are cast to String, so a non-String value throws ClassCastException;
            // absent keys show "N/A" here, while the query below uses other defaults.
            String dataInicial = (String) params.getOrDefault("DATA_INICIAL", "N/A");
            String dataFinal = (String) params.getOrDefault("DATA_FINAL", "N/A");
            document.add(new Paragraph("Período: " + dataInicial + " a " + dataFinal, FONT_NORMAL));

        }

        document.add(new Paragraph(" ", FONT_NORMAL)); // Linha em branco

    }

    /* Constrói o relatório detalhado dos lançamentos do caixa. */
    private void construirCaixaGeralDiario(Document document, HashMap params, Connection connection) throws DocumentException, SQLException {

        document.add(new Paragraph("Detalhes dos Lançamentos de Caixa no Período", FONT_HEADER));

        // Without parameters the range runs from 2000-01-01 to today, as ISO text from
        // LocalDate.toString, bound as query parameters.
        String dataInicial = (String) params.getOrDefault("DATA_INICIAL", LocalDate.of(2000, 1, 1).toString());
        String dataFinal = (String) params.getOrDefault("DATA_FINAL", LocalDate.now().toString());

        String sql = "SELECT l.id, l.data, l.tipo, l.descr, l.valor, l.responsavel "
                + "FROM lancamento l "
                + "WHERE l.data >= ? AND l.data <= ? "
                + "ORDER BY l.data, l.hora";

        // The two dates fill the two placeholders in order: first is the lower bound, second the
        // upper.
        construirTabelaGenerica(document, sql, connection, dataInicial, dataFinal);

    }

    /* Constrói o relatório de orçamentos. */
    private void construirOrcamento(Document document, HashMap params, Connection connection) throws DocumentException, SQLException {

        document.add(new Paragraph("Lista de Orçamentos", FONT_HEADER));

        String sql = "SELECT p.id, p.data_pedido, p.total, p.status, c.apelido AS Cliente, v.nome AS Vendedor "
                + "FROM pedido p "
                + "LEFT JOIN cliente c ON p.cliente_id = c.id "
                + "LEFT JOIN vendedor v ON p.vendedor_id = v.id "
                + "WHERE p.tipo_pedido = 'ORÇAMENTO' "
                + "ORDER BY p.id DESC";

        construirTabelaGenerica(document, sql, connection);

    }

    /* Constrói o relatório detalhado de um pedido específico. */
    private void construirPedido(Document document, HashMap params, Connection connection) throws DocumentException, SQLException {

        document.add(new Paragraph("Itens do Pedido Selecionado", FONT_HEADER));

        // A value under this key that is not a Long throws ClassCastException; when the key is
        // absent, 0 is used as the order id.
        Long codigoPedido = (Long) params.getOrDefault("CODIGO_PEDIDO", 0L);

        String sql = "SELECT ip.qtde, ip.preco_unitario, p.descricao, ip.qtde * ip.preco_unitario AS Total_Item "
                + "FROM item_pedido ip "
                + "JOIN produto p ON ip.produto_id = p.codigo "
                + "WHERE ip.pedido_id = " + codigoPedido;

        construirTabelaGenerica(document, sql, connection);

    }

    /**
     * Executa uma consulta SQL (com parâmetros opcionais) e exibe o resultado em uma tabela PDF genérica.
     */
    private void construirTabelaGenerica(Document document, String sql, Connection connection, Object... parametros) throws DocumentException, SQLException {

        try (PreparedStatement ps = connection.prepareStatement(sql)) {

            // JDBC parameters are 1-based, so array index p fills placeholder p + 1; the number of
            // values must match the placeholders in sql.
            for (int p = 0; p < parametros.length; p++) {
                ps.setObject(p + 1, parametros[p]);
            }

            try (ResultSet rs = ps.executeQuery()) {

                ResultSetMetaData rsmd = rs.getMetaData();
                int colunas = rsmd.getColumnCount();

                // The count comes from metadata, so a query that matches no rows still has columns
                // and yields a table with only the header.
                if (colunas == 0) {

                    document.add(new Paragraph("Nenhum dado encontrado.", FONT_NORMAL));
                    return;

                }

                // Cria a tabela PDF
                PdfPTable table = new PdfPTable(colunas);
                // The table takes the full page width, with the columns sharing it equally.
                table.setWidthPercentage(100);
                table.setSpacingBefore(10f);

                // Adiciona o cabeçalho da tabela (nomes das colunas)
                for (int i = 1; i <= colunas; i++) {

                    // getColumnName gives the column name, not the AS alias; some drivers return
                    // the alias here anyway.
                    Phrase header = new Phrase(rsmd.getColumnName(i), FONT_HEADER);
                    table.addCell(header);

                }

                // Adiciona o conteúdo da tabela
                while (rs.next()) {

                    // Cells are added row by row; after colunas cells the table starts a new row,
                    // so every data row lines up under the header.
                    for (int i = 1; i <= colunas; i++) {

                        // Recupera o valor e formata para string
                        String content = rs.getObject(i) != null ? String.valueOf(rs.getObject(i)) : "N/A";
                        // A SQL NULL is shown as "N/A"; any other value uses its toString form.
                        Phrase cellContent = new Phrase(content, FONT_NORMAL);
                        table.addCell(cellContent);

                    }
                }

                // The table is added only after the result set has been fully read.
                document.add(table);
            }

        }

    }
}
