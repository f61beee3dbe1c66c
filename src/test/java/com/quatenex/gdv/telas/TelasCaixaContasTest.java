/*
 * Drives the cash and accounts screens against the program's database. Cash entries and exits are
 * made through their forms, checked for sign, type and operator, and must appear in the cash
 * table. An existing entry is changed through the edit window. A payable account is saved, and a
 * second one with the same document number is refused. Two cheques inserted by SQL are listed, one
 * is inspected, and a receivable account is made from the cheque screen's menu. Helpers open
 * screens on the FX thread and find tables by their position in the node tree.
 */
package com.quatenex.gdv.telas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatenex.gdv.TesteFx;
import com.quatenex.gdv.controller.ContaDao;
import com.quatenex.gdv.controller.LancamentoDao;
import com.quatenex.gdv.model.Lancamento;

import java.math.BigDecimal;
import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TelasCaixaContasTest {

    @BeforeAll
    static void inicia() throws Exception {
        TesteFx.inicia();
    }

    @Test
    void lancaEntradaESaidaNoCaixa() throws Exception {
        // The getResponsavel checks below expect this shared operator name on every entry made
        // afterwards.
        TesteFx.naFx(() -> TelaMasterApp.txtinfoUser.setText("ana"));
        TelaMasterCaixa caixa = abre(TelaMasterCaixa::new);
        int antes = new LancamentoDao().listaLancamentos().size();

        TelaLancamentoCaixaEntrada entrada = abre(() -> new TelaLancamentoCaixaEntrada(null, false));
        // Launching with no value must warn, keep the form open and write nothing, as the
        // unchanged entry count shows.
        String aviso = TesteFx.responde(() -> TesteFx.botao(entrada, "Lançar").fire(), ButtonType.OK);
        assertEquals("O valor não pode ser zero.", aviso);
        assertTrue(entrada.isShowing());
        assertEquals(antes, new LancamentoDao().listaLancamentos().size());

        lanca(entrada, "100,00", "dinheiro do troco");
        // lanca takes a TelaLancamentoCaixaEntrada, so the exit form is a subclass of the entry
        // form and shares its field prompts and button.
        lanca(abre(() -> new TelaLancamentoCaixaSaida(null, false)), "40,00", "compra de café");

        Lancamento e = lancamentos("dinheiro do troco").get(0);
        Lancamento s = lancamentos("compra de café").get(0);
        assertEquals("ENTRADA", e.getTipo());
        assertEquals(0, new BigDecimal("100.00").compareTo(e.getValor()));
        assertEquals("SAIDA", s.getTipo());
        // The exit is typed as 40,00 but stored as -40.00; compareTo is used because
        // BigDecimal.equals would also compare scale.
        assertEquals(0, new BigDecimal("-40.00").compareTo(s.getValor()));
        assertEquals("ana", e.getResponsavel());
        assertEquals("ana", s.getResponsavel());

        TableView<TelaMasterCaixa.LancamentoFX> tabela = tabela(caixa);
        TesteFx.esperaAte(() -> tabela.getItems().stream().map(TelaMasterCaixa.LancamentoFX::getDescricao)
                .collect(Collectors.toList()).containsAll(List.of("dinheiro do troco", "compra de café")));
        TesteFx.naFx(caixa::close);
    }

    @Test
    void modificaLancamentoSelecionado() throws Exception {
        new LancamentoDao().salva(new Lancamento("ENTRADA", new BigDecimal("80.00"), "venda avulsa", "ana"));
        TelaMasterCaixa caixa = abre(TelaMasterCaixa::new);
        TableView<TelaMasterCaixa.LancamentoFX> tabela = tabela(caixa);
        TesteFx.esperaAte(() -> tabela.getItems().stream().anyMatch(l -> "venda avulsa".equals(l.getDescricao())));

        TesteFx.naFx(() -> {
            tabela.getItems().stream().filter(l -> "venda avulsa".equals(l.getDescricao())).findFirst()
                    .ifPresent(tabela.getSelectionModel()::select);
            // Selection and the button press happen in one FX task, so the edit window opens with
            // that row selected.
            TesteFx.botao(caixa, "Modificar Lançamento").fire();
        });
        // The edit window can be read at once because the FX task that opened it has already
        // finished.
        TelaEditaLancamento edita = TesteFx.janelas(TelaEditaLancamento.class).get(0);
        TextField valor = TesteFx.naFx(() -> TesteFx.no(edita, TextField.class));
        // Waits for the value to be loaded in Brazilian format before overwriting it.
        TesteFx.esperaAte(() -> "80,00".equals(valor.getText()));

        TesteFx.naFx(() -> {
            valor.setText("150,00");
            TesteFx.botao(edita, "Atualizar Lançamento").fire();
        });
        // Updating must close the edit window within the same FX task, so it is already hidden
        // when checked.
        assertFalse(edita.isShowing());
        assertEquals(0, new BigDecimal("150.00").compareTo(lancamentos("venda avulsa").get(0).getValor()));
        TesteFx.naFx(caixa::close);
    }

    @Test
    void lancaContaAPagarERecusaDocumentoRepetido() throws Exception {
        TelaContas contas = abre(TelaContas::new);

        TelaLancamentoContas primeira = preencheConta("Aluguel");
        String ok = TesteFx.responde(() -> TesteFx.botao(primeira, "Salvar").fire(), ButtonType.OK);
        assertEquals("Conta salva com sucesso!", ok);

        TableView<TelaContas.ContaFX> pagar = tabela(contas);
        TesteFx.esperaAte(() -> pagar.getItems().size() == 1);
        TelaContas.ContaFX linha = pagar.getItems().get(0);
        assertEquals("DOC-1", linha.getDocNumero());
        // The currency text may use a non-breaking space (U+00A0) after R$; it is replaced so the
        // comparison uses a plain space.
        assertEquals("R$ 150,00", linha.getValor().replace('\u00A0', ' '));
        assertEquals(1, new ContaDao().listaContas("PAGAR").size());

        // preencheConta reuses DOC-1, so saving must fail on the unique document number and the
        // PAGAR count must stay at 1.
        TelaLancamentoContas segunda = preencheConta("Luz");
        String erro = TesteFx.responde(() -> TesteFx.botao(segunda, "Salvar").fire(), ButtonType.OK);
        assertTrue(erro.contains("Documento N° único"), erro);
        assertEquals(1, new ContaDao().listaContas("PAGAR").size());
        TesteFx.naFx(() -> {
            segunda.close();
            contas.close();
        });
    }

    @Test
    void listaChequesERegistraContaAReceber() throws Exception {
        new ContaDao().listaContas("RECEBER");
        TesteFx.sql("INSERT INTO CHEQUE (NUMERO, VALOR, DATATROCA, BANCO, CLIENTENOME) VALUES (?, ?, ?, ?, ?)",
                "000101", 250, Date.valueOf(LocalDate.now().minusDays(3)), "BANCO A", "Maria");
        TesteFx.sql("INSERT INTO CHEQUE (NUMERO, VALOR, DATATROCA, BANCO, CLIENTENOME) VALUES (?, ?, ?, ?, ?)",
                "000102", 90, Date.valueOf(LocalDate.now().plusDays(10)), "BANCO B", "José");
        TelaCheque cheques = abre(TelaCheque::new);
        TableView<TelaCheque.ChequeFX> lista = tabela(cheques);
        TesteFx.esperaAte(() -> lista.getItems().size() == 2);
        // 000102 must come first although it was inserted second; it has both the higher number
        // and the later trade date.
        assertEquals(List.of("000102", "000101"), lista.getItems().stream().map(TelaCheque.ChequeFX::getId).collect(Collectors.toList()));

        TesteFx.naFx(() -> lista.getSelectionModel().select(1));
        // The second TableView in node order holds the detail of the selected cheque, here row 1,
        // the 250 cheque dated three days ago, shown as LIQUIDADO.
        TableView<TelaCheque.DetalheChequeFX> detalhe = tabela(cheques, 1);
        TelaCheque.DetalheChequeFX parcela = detalhe.getItems().get(0);
        assertEquals("R$ 250,00 LIQUIDADO", parcela.getValor().replace('\u00A0', ' ') + " " + parcela.getLiquidado());

        // Fires the first item of the first menu without waiting for the task, then polls until a
        // TelaLancamentoContas window is showing.
        Platform.runLater(() -> TesteFx.no(cheques, MenuBar.class).getMenus().get(0).getItems().get(0).fire());
        TesteFx.esperaAte(() -> {
            try {
                return !TesteFx.janelas(TelaLancamentoContas.class).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        TelaLancamentoContas conta = TesteFx.janelas(TelaLancamentoContas.class).get(0);
        // CHQ-102 differs from DOC-1, which the payables test may already have saved in the same
        // database, so it avoids the unique-number refusal.
        preenche(conta, "Cheque 000102", "CHQ-102");
        assertEquals("Conta salva com sucesso!", TesteFx.responde(() -> TesteFx.botao(conta, "Salvar").fire(), ButtonType.OK));

        TelaContas contas = abre(TelaContas::new);
        // Receivables are the second table on the accounts screen.
        TableView<TelaContas.ContaFX> receber = tabela(contas, 1);
        TesteFx.esperaAte(() -> receber.getItems().stream().anyMatch(c -> "CHQ-102".equals(c.getDocNumero())));
        TesteFx.naFx(() -> {
            contas.close();
            cheques.close();
        });
    }

    private static TelaLancamentoContas preencheConta(String titulo) throws Exception {
        TelaLancamentoContas tela = abre(() -> new TelaLancamentoContas(null, false));
        preenche(tela, titulo, "DOC-1");
        return tela;
    }

    private static void preenche(TelaLancamentoContas tela, String titulo, String documento) throws Exception {
        TesteFx.naFx(() -> {
            TesteFx.no(tela, TextField.class, t -> "Descrição da Conta".equals(t.getPromptText())).setText(titulo);
            // The value field is found by its current text starting with R$, so it must already
            // hold a formatted amount when the form opens.
            TesteFx.no(tela, TextField.class, t -> t.getText() != null && t.getText().startsWith("R$")).setText("150,00");
            TesteFx.no(tela, TextField.class, t -> "N° Documento (Único)".equals(t.getPromptText())).setText(documento);
        });
    }

    /**
     * Fills the fields and fires Lançar in one FX task; the form must already be closed when that
     * task returns.
     */
    private static void lanca(TelaLancamentoCaixaEntrada tela, String valor, String descricao) throws Exception {
        TesteFx.naFx(() -> {
            TesteFx.no(tela, TextField.class, t -> "R$ 0,00".equals(t.getPromptText())).setText(valor);
            TesteFx.no(tela, TextField.class, t -> "Descrição do lançamento".equals(t.getPromptText())).setText(descricao);
            TesteFx.botao(tela, "Lançar").fire();
        });
        assertFalse(tela.isShowing());
    }

    private static List<Lancamento> lancamentos(String descricao) {
        return new LancamentoDao().listaLancamentos().stream().filter(l -> descricao.equals(l.getDescr()))
                .collect(Collectors.toList());
    }

    /**
     * Both construction and show run in the FX task, since JavaFX requires stages to be created
     * and shown on its thread.
     */
    private static <T extends Stage> T abre(java.util.concurrent.Callable<T> fabrica) throws Exception {
        return TesteFx.naFx(() -> {
            T tela = fabrica.call();
            tela.show();
            return tela;
        });
    }

    private static <T> TableView<T> tabela(Stage tela) throws Exception {
        return tabela(tela, 0);
    }

    /** A tabela de posição informada na tela (0 é a primeira). */
    @SuppressWarnings("unchecked")
    private static <T> TableView<T> tabela(Stage tela, int posicao) throws Exception {
        // skip(posicao) counts TableViews in the depth-first order of TesteFx.nos; orElseThrow
        // raises NoSuchElementException when the screen has no more than posicao tables.
        return TesteFx.naFx(() -> (TableView<T>) TesteFx.nos(tela.getScene().getRoot()).stream()
                .filter(TableView.class::isInstance).skip(posicao).findFirst().orElseThrow());
    }
}
