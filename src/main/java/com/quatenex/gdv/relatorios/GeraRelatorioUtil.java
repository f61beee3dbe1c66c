package com.quatenex.gdv.relatorios;

import com.quatenex.gdv.utilitarios.FabricaConexao;
import com.quatenex.gdv.utilitarios.OpenPdfGenerator;
import com.lowagie.text.DocumentException;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.time.LocalDate;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class GeraRelatorioUtil {

    /**
     * Gera o relatório em PDF, salva na Área de Trabalho do usuário e o abre.
     * O nome do arquivo de saída é escolhido a partir do caminho do relatório.
     */
    public void geraRelatorio(String caminhoRelatorio, HashMap params, Connection connection) {
        try {
            // Define o nome do arquivo de saída com base no caminho do relatório
            String nomeArquivoSaida;
            // The first matching substring wins and the checks are case-sensitive, so
            // "caixaGeralDiario" is tested first and "pedido" only matches in lowercase.
            if (caminhoRelatorio.contains("caixaGeralDiario")) {
                nomeArquivoSaida = "CaixaGeralDiario.pdf";
            } else if (caminhoRelatorio.contains("ProdutoServicos")) {
                nomeArquivoSaida = "ProdutosServicos.pdf";
            } else if (caminhoRelatorio.contains("Orcamento")) {
                nomeArquivoSaida = "Orcamento.pdf";
            } else if (caminhoRelatorio.contains("pedido")) {
                nomeArquivoSaida = "Pedido.pdf";
            } else {
                // Any path that matches none of the names shares this one file name, so each such
                // report overwrites the previous one.
                nomeArquivoSaida = "RelatorioGenerico.pdf";
            }

            // 1. Chama o motor PDF (Gerador Fixo - OpenPDF)
            OpenPdfGenerator generator = new OpenPdfGenerator();
            // Only DocumentException and IOException are caught below, so any other exception from
            // here or from the steps after it propagates to the caller.
            byte[] pdfBytes = generator.generateOpenPdf(caminhoRelatorio, params, connection);

            // 2. Salva o arquivo em um diretório de trabalho acessível (Desktop)
            // Usamos a propriedade do usuário para garantir um caminho válido
            String path = System.getProperty("user.home") + "/Desktop/" + nomeArquivoSaida;
            // An existing file with the same name is overwritten, so each report type keeps only
            // its latest PDF.
            try (FileOutputStream fos = new FileOutputStream(path)) {
                fos.write(pdfBytes);
            }

            // 3 e 4. Abre o arquivo PDF e mostra a mensagem de sucesso em outra thread: chamado da
            // thread JavaFX, de onde as telas geram os relatórios, Desktop.open trava o programa no
            // Linux.
            new Thread(() -> {
                try {
                    Desktop.getDesktop().open(new File(path));
                    JOptionPane.showMessageDialog(
                            null,
                            "Relatório Gerado com Sucesso!");
                } catch (IOException | RuntimeException e) {
                    System.err.println("Erro ao abrir o relatório OpenPDF: " + e.getMessage());
                    JOptionPane.showMessageDialog(null, "Erro ao abrir o relatório " + path + ": " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }, "AbreRelatorio").start();

        } catch (DocumentException | IOException e) {
            // The error is logged and shown to the user but not rethrown, so the caller cannot
            // tell success from failure.
            System.err.println("Erro na geração do relatório OpenPDF: " + e.getMessage());
            JOptionPane.showMessageDialog(
                    null,
                    "Erro na Geração do Relatório: " + e.getMessage(),
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Gera o relatório geral de caixa para o período informado.
     */
    public void geraRelatorioCaixaGeral(LocalDate dataInicial, LocalDate dataFinal) {
        Connection conn = null;
        try {
            // Obter a conexão JDBC antes de chamar o motor do relatório
            conn = FabricaConexao.getConexao();

            HashMap<String, Object> params = new HashMap<>();
            // Dates are passed as ISO-8601 strings ("yyyy-MM-dd"), not as date objects. A null
            // date throws here and ends in the catch below.
            params.put("DATA_INICIAL", dataInicial.toString());
            params.put("DATA_FINAL", dataFinal.toString());

            // Chama o motor (que será o motor OpenPDF)
            geraRelatorio("caixaGeralDiario", params, conn);

        } catch (Exception e) {
            // This message appears for any exception raised in the try, including ones that
            // propagate from geraRelatorio.
            JOptionPane.showMessageDialog(
                    null,
                    "Erro ao obter conexão para o relatório: " + e.getMessage(),
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // Fechar a conexão
            FabricaConexao.fecharConexao(conn);
        }
    }

    /**
     * Gera o relatório de produtos e serviços.
     */
    public void geraRelatorioProdutosServicos() {
        Connection conn = null;
        try {
            conn = FabricaConexao.getConexao();
            // No parameters are needed for this report, so null is passed as the parameter map.
            geraRelatorio("ProdutoServicos", null, conn);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                    null,
                    "Erro ao obter conexão para o relatório: " + e.getMessage(),
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // When getConexao fails, conn is still null at this point.
            FabricaConexao.fecharConexao(conn);
        }
    }

    /**
     * Gera o relatório de um pedido efetuado.
     *
     * @param idPedido código do pedido a ser impresso
     */
    public void geraRelatorioPedidoEfetuado(long idPedido) {
        Connection conn = null;
        try {
            conn = FabricaConexao.getConexao();
            HashMap<String, Object> params = new HashMap<>();
            // The order id is autoboxed to Long in the map.
            params.put("CODIGO_PEDIDO", idPedido);
            geraRelatorio("pedido", params, conn);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                    null,
                    "Erro ao obter conexão para o relatório: " + e.getMessage(),
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            FabricaConexao.fecharConexao(conn);
        }
    }
}
