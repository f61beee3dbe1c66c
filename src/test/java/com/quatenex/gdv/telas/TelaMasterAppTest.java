/*
 * Opens the main window with an operator name and id set in its shared status fields, then
 * collects every menu item by its text. Each listed item is fired in turn, and exactly one other
 * window must open, matching the expected screen; all other windows are hidden before the next
 * item. Two report items are then fired and must leave non-empty PDFs on the Desktop. Finally the
 * status line must show a clock reading as well as the operator's name and id.
 */
package com.quatenex.gdv.telas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatenex.gdv.TesteFx;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TelaMasterAppTest {

    @BeforeAll
    static void inicia() throws Exception {
        TesteFx.inicia();
    }

    @Test
    void cadaMenuAbreSuaTelaEALinhaDeStatusMostraOperadorEHora() throws Exception {
        // LinkedHashMap keeps insertion order, so screens open and close one at a time in a fixed
        // sequence, and a failure names the menu text that went wrong.
        Map<String, String> esperado = new LinkedHashMap<>();
        esperado.put("Usuários", "TelaCadastraUsuarios");
        esperado.put("Funcionários", "TelaFuncionariosCadastrados");
        esperado.put("Produtos", "TelaCadastroProduto");
        esperado.put("Categorias", "TelaCategoria");
        esperado.put("Caixas", "TelaCadastroCaixa");
        esperado.put("Venda PDV", "TelaMasterVenda");
        esperado.put("Pedidos Efetuados", "TelaPedidosEfetuados");
        esperado.put("Sincronização", "TelaSincronizacaoPedidosRemoto");
        esperado.put("Caixa", "TelaMasterCaixa");
        esperado.put("Caixa Diário", "TelaCaixaDiario");
        esperado.put("Contas", "TelaContas");
        esperado.put("Lançar Conta", "TelaLancamentoContas");
        esperado.put("Cheques", "TelaCheque");
        esperado.put("Crediário", "TelaDetalheCrediario");
        esperado.put("Caixa por período", "TelaPeriodoRelatorioCaixa");
        esperado.put("Dados do Sistema", "TelaDadosGeralSistema");
        esperado.put("Backup / Restore", "TelaBackupRestore");
        esperado.put("Manual", "TelaManualSistema");
        esperado.put("Atualizações", "TelaAtualizacoes");
        esperado.put("Sobre", "TelaAbout");

        TelaMasterApp principal = TesteFx.naFx(() -> {
            TelaMasterApp.txtinfoUser.setText("admin");
            TelaMasterApp.txtinfoUserId.setText("1");
            TelaMasterApp t = new TelaMasterApp();
            t.show();
            return t;
        });
        // Collectors.toMap throws on two items with the same text, so menu labels must stay unique
        // across all menus for this lookup to work.
        Map<String, MenuItem> itens = TesteFx.naFx(() -> TesteFx.no(principal, MenuBar.class).getMenus().stream()
                .flatMap((Menu menu) -> menu.getItems().stream())
                .collect(Collectors.toMap(MenuItem::getText, item -> item)));

        for (Map.Entry<String, String> menu : esperado.entrySet()) {
            TesteFx.naFx(() -> itens.get(menu.getKey()).fire());
            // A window whose scene root is a TelaFuncionariosCadastrados is reported by that
            // root's name, because that screen is a node placed in a plain Stage (as the
            // registration tests do), so the window's class would not name it; every other window
            // is reported by its own class.
            List<String> abertas = TesteFx.naFx(() -> Window.getWindows().stream().filter(w -> w != principal && w.isShowing())
                    .map(w -> w.getScene().getRoot().getClass().getSimpleName().equals("TelaFuncionariosCadastrados")
                            ? "TelaFuncionariosCadastrados" : w.getClass().getSimpleName())
                    .collect(Collectors.toList()));
            assertEquals(List.of(menu.getValue()), abertas, menu.getKey());
            // The window list is copied first, because hiding a window removes it from
            // Window.getWindows() while the stream would still be walking it.
            TesteFx.naFx(() -> List.copyOf(Window.getWindows()).stream().filter(w -> w != principal).forEach(Window::hide));
        }

        TesteFx.naFx(() -> itens.get("Orçamentos").fire());
        assertTrue(new File(System.getProperty("user.home"), "Desktop/Orcamento.pdf").length() > 0);
        TesteFx.naFx(() -> itens.get("Produtos e Serviços").fire());
        assertTrue(new File(System.getProperty("user.home"), "Desktop/ProdutosServicos.pdf").length() > 0);

        // Polls for up to 30 s until some label reads as two digits, colon, two digits, colon, two
        // digits, for example 14:05:09.
        TesteFx.esperaAte(() -> textosDaJanela(principal).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d:\\d\\d")));
        assertTrue(textosDaJanela(principal).containsAll(List.of("admin", "1")));
    }

    /**
     * Any failure, including the 30 s timeout in naFx, yields an empty list, so the polling above
     * simply tries again.
     */
    private static List<String> textosDaJanela(Stage janela) {
        try {
            return TesteFx.naFx(() -> TesteFx.nos(janela.getScene().getRoot()).stream().filter(n -> n instanceof Label)
                    .map(n -> ((Label) n).getText()).collect(Collectors.toList()));
        } catch (Exception e) {
            return List.of();
        }
    }
}
