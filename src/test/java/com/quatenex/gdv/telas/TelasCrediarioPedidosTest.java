/*
 * Two UI tests run the crediário detail screen and the placed-orders screen against rows inserted
 * with plain SQL, then check what the screens show and what they write. Each test seeds its rows
 * through TesteFx.sql and reads the generated keys back with consultaLong and consultaDecimal over
 * a FabricaConexao connection. Window nodes are mostly reached through TesteFx.naFx. The helpers
 * tabelas and textos find a window's TableView nodes and the text of their cells, and esperaAte
 * polls until the expected formatted values appear. The first test records a payment and checks
 * both the PAGAMENTO row and the updated balance; the second checks the selection prompt and then
 * the PDF written to the desktop.
 */
package com.quatenex.gdv.telas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quatenex.gdv.TesteFx;
import com.quatenex.gdv.controller.CrediarioDao;
import com.quatenex.gdv.controller.PedidoDao;
import com.quatenex.gdv.utilitarios.FabricaConexao;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TelasCrediarioPedidosTest {

    @BeforeAll
    static void inicia() throws Exception {
        TesteFx.inicia();
        // Both results are discarded, so only the side effects of these DAO calls matter; they run
        // once before any test inserts rows with SQL.
        new CrediarioDao().listaPorCpf("");
        new PedidoDao().listaPedidos();
    }

    @Test
    void recebePagamentoDoCrediarioSelecionado() throws Exception {
        TesteFx.sql("INSERT INTO CLIENTE (APELIDO, CPF) VALUES (?, ?)", "Maria", "111.222.333-44");
        // The CPF is used only by this test, so the lookup finds the client just inserted.
        long clienteId = consultaLong("SELECT ID FROM CLIENTE WHERE CPF = ?", "111.222.333-44");
        TesteFx.sql("INSERT INTO CREDIARIO (DATA, VALOR, CLIENTE_ID) VALUES (?, ?, ?)",
                Date.valueOf(LocalDate.of(2024, 3, 10)), new BigDecimal("200.00"), clienteId);
        long crediarioId = consultaLong("SELECT ID FROM CREDIARIO WHERE CLIENTE_ID = ?", clienteId);

        // The screen is built, shown and loaded for the CPF inside naFx, which hands the window
        // back to the test thread.
        TelaDetalheCrediario tela = TesteFx.naFx(() -> {
            TelaDetalheCrediario t = new TelaDetalheCrediario();
            t.show();
            t.mostraPagamento("111.222.333-44");
            return t;
        });
        // The test relies on the crediário table coming first and the payments table second in the
        // node order that tabelas returns.
        TableView<?> crediarios = TesteFx.naFx(() -> tabelas(tela).get(0));
        TableView<?> pagamentos = TesteFx.naFx(() -> tabelas(tela).get(1));
        assertEquals(1, (int) TesteFx.naFx(() -> crediarios.getItems().size()));
        // Cells show the date as dd/MM/yyyy and the value as Brazilian currency, so 2024-03-10 and
        // 200.00 appear as 10/03/2024 and R$ 200,00; esperaAte polls until both are present.
        TesteFx.esperaAte(() -> textos(crediarios).containsAll(List.of("10/03/2024", "R$ 200,00")));

        TesteFx.naFx(() -> crediarios.getSelectionModel().select(0));
        // Fired through runLater, so the test thread does not wait for the click handler to
        // finish; it then polls until a receiving window is open.
        Platform.runLater(() -> TesteFx.botao(tela, "Receber Pagamento").fire());
        TesteFx.esperaAte(() -> !janelasReceber().isEmpty());
        TelaReceberValorCrediario receber = janelasReceber().get(0);
        // The amount goes into the TextField that TesteFx.no finds, written with a comma as the
        // decimal separator.
        TesteFx.naFx(() -> TesteFx.no(receber, TextField.class).setText("50,00"));
        // The text that responde returns is checked against the success message, and the dialog is
        // answered with OK.
        String aviso = TesteFx.responde(() -> TesteFx.botao(receber, "Receber").fire(), ButtonType.OK);

        assertEquals("Pagamento recebido com sucesso.", aviso);
        // compareTo ignores scale, so a stored 50.0 or 50 still counts as 50.00, which equals()
        // would reject.
        assertEquals(0, new BigDecimal("50.00").compareTo(
                consultaDecimal("SELECT VALOR FROM PAGAMENTO WHERE CREDIARIO_ID = ?", crediarioId)));
        TesteFx.esperaAte(() -> textos(pagamentos).contains("R$ 50,00"));
        // The crediário row keeps the original R$ 200,00 and also shows the 50,00 received and the
        // R$ 150,00 left, that is 200,00 minus 50,00.
        TesteFx.esperaAte(() -> textos(crediarios).containsAll(List.of("R$ 200,00", "R$ 50,00", "R$ 150,00")));
    }

    @Test
    void imprimePedidoSelecionado() throws Exception {
        TesteFx.sql("INSERT INTO ESTOQUE (QTDEDISPONIVEL, UNIDADE) VALUES (?, ?)", 10, "UN");
        // MAX(ID) picks the stock row just inserted, as long as ids grow with each insert.
        long estoqueId = consultaLong("SELECT MAX(ID) FROM ESTOQUE");
        TesteFx.sql("INSERT INTO PRODUTO (DESCRICAO, PRECO, ESTOQUE_ID) VALUES (?, ?, ?)", "PARAFUSETA", new BigDecimal("2.50"), estoqueId);
        // PRODUTO's key column is CODIGO, not ID.
        long produtoId = consultaLong("SELECT CODIGO FROM PRODUTO WHERE ESTOQUE_ID = ?", estoqueId);
        TesteFx.sql("INSERT INTO CLIENTE (APELIDO, CPF) VALUES (?, ?)", "Joao", "555.666.777-88");
        long clienteId = consultaLong("SELECT ID FROM CLIENTE WHERE CPF = ?", "555.666.777-88");
        // The order total 7.50 matches its single item below: 3 units at 2.50.
        TesteFx.sql("INSERT INTO PEDIDO (DATA_PEDIDO, TOTAL, STATUS, TIPO_PEDIDO, CLIENTE_ID) VALUES (?, ?, ?, ?, ?)",
                Date.valueOf(LocalDate.of(2024, 5, 2)), new BigDecimal("7.50"), "FECHADO", "VENDA", clienteId);
        long pedidoId = consultaLong("SELECT ID FROM PEDIDO WHERE CLIENTE_ID = ?", clienteId);
        TesteFx.sql("INSERT INTO ITEM_PEDIDO (QTDE, PRECO_UNITARIO, PRODUTO_ID, PEDIDO_ID) VALUES (?, ?, ?, ?)",
                3, new BigDecimal("2.50"), produtoId, pedidoId);
        // The printed order is expected at Desktop/Pedido.pdf under the user's home; deleting it
        // first makes the exists checks reflect only this run.
        File pdf = new File(System.getProperty("user.home"), "Desktop/Pedido.pdf");
        pdf.delete();

        TelaPedidosEfetuados tela = TesteFx.naFx(() -> {
            TelaPedidosEfetuados t = new TelaPedidosEfetuados();
            t.show();
            return t;
        });
        TableView<?> pedidos = TesteFx.naFx(() -> tabelas(tela).get(0));
        // Polls until the order row shows its id, the date 02/05/2024, the client Joao, N/D, the
        // type VENDA and the total R$ 7,50.
        TesteFx.esperaAte(() -> textos(pedidos).containsAll(List.of(String.valueOf(pedidoId), "02/05/2024", "Joao", "N/D", "VENDA", "R$ 7,50")));
        // With nothing selected, pressing the button gives a prompt, and the next check confirms
        // that no PDF was written.
        assertEquals("Selecione um pedido.", TesteFx.responde(() -> TesteFx.botao(tela, "Imprimir Pedido").fire(), ButtonType.OK));
        assertFalse(pdf.exists());

        TesteFx.naFx(() -> pedidos.getSelectionModel().select(0));
        // The file is checked right after this naFx call, so the test relies on the PDF being
        // written before the click handler returns.
        TesteFx.naFx(() -> TesteFx.botao(tela, "Imprimir Pedido").fire());

        assertTrue(pdf.exists());
        // Page 1's extracted text must hold the product description; the reader is closed in
        // finally, so the file is released even when the assertion fails.
        PdfReader leitor = new PdfReader(pdf.getPath());
        try {
            assertTrue(new PdfTextExtractor(leitor).getTextFromPage(1).contains("PARAFUSETA"));
        } finally {
            leitor.close();
        }
    }

    /**
     * Keeps every TableView among the nodes TesteFx.nos returns for the window's root, in that
     * order; the callers run it inside naFx.
     */
    private static List<TableView<?>> tabelas(javafx.stage.Stage tela) {
        return TesteFx.nos(tela.getScene().getRoot()).stream().filter(n -> n instanceof TableView)
                .map(n -> (TableView<?>) n).collect(Collectors.toList());
    }

    /** Textos das células visíveis, com o espaço fixo do formato de moeda trocado por espaço comum. */
    private static List<String> textos(TableView<?> tabela) {
        // Reads every node with the .table-cell style class inside naFx and drops cells whose text
        // is null. The checked exception is rethrown unchecked, so the esperaAte conditions can
        // call this directly.
        try {
            return TesteFx.naFx(() -> tabela.lookupAll(".table-cell").stream().map(n -> ((Labeled) n).getText())
                    .filter(Objects::nonNull).map(s -> s.replace('\u00a0', ' ')).collect(Collectors.toList()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lists the open TelaReceberValorCrediario windows, rethrowing any exception unchecked so an
     * esperaAte condition can call it.
     */
    private static List<TelaReceberValorCrediario> janelasReceber() {
        try {
            return TesteFx.janelas(TelaReceberValorCrediario.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long consultaLong(String sql, Object... parametros) throws Exception {
        // Used for keys: the value is read as BigDecimal, and longValueExact throws
        // ArithmeticException if it has a fractional part or does not fit a long.
        return consultaDecimal(sql, parametros).longValueExact();
    }

    private static BigDecimal consultaDecimal(String sql, Object... parametros) throws Exception {
        // Each query opens its own connection and closes it together with the statement;
        // parameters bind in order to positions 1, 2 and so on.
        try (Connection conexao = FabricaConexao.getConexao(); PreparedStatement ps = conexao.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first column of the first row is read; any further rows are ignored.
                rs.next();
                return rs.getBigDecimal(1);
            }
        }
    }
}
