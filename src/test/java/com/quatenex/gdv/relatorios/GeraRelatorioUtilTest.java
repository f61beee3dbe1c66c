/*
 * Checks that the report generator's queries read what the program writes to the database. A cash
 * entry, a product with stock and a saved quote for a new customer are stored first. Each report
 * is then generated, and the first page of the PDF it leaves on the Desktop under user.home is
 * read back as text. The cash report runs twice, once for today and once for a later range, so the
 * date filter must both include and exclude the same entry.
 */
package com.quatenex.gdv.relatorios;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatenex.gdv.TesteFx;
import com.quatenex.gdv.controller.LancamentoDao;
import com.quatenex.gdv.controller.ProdutoDao;
import com.quatenex.gdv.model.Estoque;
import com.quatenex.gdv.model.Lancamento;
import com.quatenex.gdv.model.Produto;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * As consultas dos relatórios rodam sobre o banco que o programa grava. (Sem Swing nos testes, a
 * abertura do PDF e o aviso final falham em sua própria thread, depois de o PDF ser gravado.)
 */
class GeraRelatorioUtilTest {

    @BeforeAll
    static void inicia() throws Exception {
        TesteFx.inicia();
    }

    @Test
    void relatoriosDeCaixaProdutosEOrcamentosTrazemOsDadosGravados() throws Exception {
        new LancamentoDao().salva(new Lancamento("ENTRADA", new BigDecimal("99.90"), "VENDA BALCAO", "admin"));
        Produto produto = new Produto();
        produto.setDescricao("PARAFUSO");
        produto.setPreco(new BigDecimal("1.50"));
        produto.setEstoque(new Estoque(40, "CX"));
        new ProdutoDao().salvaProduto(produto);
        TesteFx.sql("INSERT INTO CLIENTE (APELIDO, CPF) VALUES (?, ?)", "Carlos", "222");
        // The quote is tied to the customer just inserted by taking the highest CLIENTE id, so
        // nothing else may insert a customer between these two statements.
        TesteFx.sql("INSERT INTO PEDIDO (DATA_PEDIDO, TOTAL, STATUS, TIPO_PEDIDO, CLIENTE_ID) VALUES (CURRENT_DATE, ?, ?, ?, (SELECT MAX(ID) FROM CLIENTE))",
                30, "SALVO", "ORÇAMENTO");
        GeraRelatorioUtil util = new GeraRelatorioUtil();

        LocalDate hoje = LocalDate.now();
        util.geraRelatorioCaixaGeral(hoje, hoje);
        assertTrue(texto("CaixaGeralDiario.pdf").contains("VENDA BALCAO"));
        // Tomorrow to the day after leaves today's entry out, so the same file, written again,
        // must no longer hold its description.
        util.geraRelatorioCaixaGeral(hoje.plusDays(1), hoje.plusDays(2));
        assertFalse(texto("CaixaGeralDiario.pdf").contains("VENDA BALCAO"));

        util.geraRelatorioProdutosServicos();
        assertTrue(texto("ProdutosServicos.pdf").contains("PARAFUSO"));
        assertTrue(texto("ProdutosServicos.pdf").contains("CX"));

        try (java.sql.Connection conexao = com.quatenex.gdv.utilitarios.FabricaConexao.getConexao()) {
            util.geraRelatorio("Orcamento", null, conexao);
        }
        assertTrue(texto("Orcamento.pdf").contains("Carlos"));
    }

    /**
     * Only page 1 is extracted, so text pushed onto a later page would fail these checks; the
     * reader is closed in finally even when extraction throws.
     */
    private static String texto(String pdf) throws Exception {
        PdfReader leitor = new PdfReader(new File(System.getProperty("user.home"), "Desktop/" + pdf).getPath());
        try {
            return new PdfTextExtractor(leitor).getTextFromPage(1);
        } finally {
            leitor.close();
        }
    }
}
