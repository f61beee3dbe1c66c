/*
 * Drives real JavaFX windows through the TesteFx helpers. The first test starts the splash twice
 * and checks that the default data is created once, that a wrong password and a blocked user get
 * the right messages, and that a double login opens a single main window. The second test checks
 * that duplicate category and cash register names are refused with the messages shown in their
 * dialogs.
 */
package com.quatenex.gdv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatenex.gdv.controller.CaixaDao;
import com.quatenex.gdv.controller.UsuarioDao;
import com.quatenex.gdv.model.Usuario;
import com.quatenex.gdv.telas.TelaCadastroCaixa;
import com.quatenex.gdv.telas.TelaCategoria;
import com.quatenex.gdv.telas.TelaLogin;
import com.quatenex.gdv.telas.TelaMasterApp;

import javafx.scene.control.ButtonType;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Início do programa: dados padrão, login e as regras de nome único que as telas leem da
 * PersistenceException.
 */
class InicioTest {

    @BeforeAll
    static void inicia() throws Exception {
        // The JavaFX toolkit is started once for the whole class.
        TesteFx.inicia();
    }

    @Test
    void splashCriaAdminECaixaUmaVezSoELoginAbreAJanelaPrincipal() throws Exception {
        // Two program starts are simulated. Because the earlier login window stays open, the test
        // waits until the number of login windows equals the start count, 1 and then 2.
        for (int inicio = 1; inicio <= 2; inicio++) {
            TesteFx.naFx(() -> new Splash().start(new Stage()));
            int esperadas = inicio;
            TesteFx.esperaAte(() -> contaLogins() == esperadas);
        }
        UsuarioDao usuarioDao = new UsuarioDao();
        // After two starts there must still be one user and one cash register, which shows the
        // defaults are not created twice.
        assertEquals(1, usuarioDao.listaUsuarios().size());
        assertEquals("Administrador", usuarioDao.listaUsuarios().get(0).getNivelAcesso());
        assertEquals(1, new CaixaDao().listaCaixa().size());
        assertEquals("MASTER-CX", new CaixaDao().listaCaixa().get(0).getDescr());

        TelaLogin login = TesteFx.janelas(TelaLogin.class).get(0);
        assertEquals("Usuário ou senha incorreto.", entra(login, "admin", "errada"));

        // User joao is created with "Bloqueado" as the first argument, and the login must refuse
        // him even with the right password.
        usuarioDao.salvaUser(new Usuario("Bloqueado", "joao", "123", null));
        assertEquals("Usuário informado está BLOQUEADO.", entra(login, "joao", "123"));

        TesteFx.naFx(() -> {
            preenche(login, "admin", "admin");
            login.login();
            // The second call stands for pressing Enter again before the first check finishes, and
            // it must not open a second main window.
            login.login(); // Enter de novo antes do fim da primeira verificação
        });
        TesteFx.esperaAte(() -> !janelasPrincipais().isEmpty());
        // The extra second lets a late second window appear before the windows are counted.
        Thread.sleep(1000);
        assertEquals(1, janelasPrincipais().size());
        assertEquals("admin", TesteFx.naFx(() -> TelaMasterApp.txtinfoUser.getText()));
    }

    @Test
    void nomesRepetidosDeCategoriaECaixaSaoRecusados() throws Exception {
        // " bebidas " is accepted and "BEBIDAS" is refused, so names are compared ignoring case
        // and surrounding spaces.
        assertEquals("Categoria adicionada com sucesso.", adicionaCategoria(" bebidas "));
        assertEquals("Esta categoria já existe.", adicionaCategoria("BEBIDAS"));

        TelaCadastroCaixa caixas = TesteFx.naFx(() -> {
            TelaCadastroCaixa tela = new TelaCadastroCaixa(null, false);
            tela.show();
            return tela;
        });
        TesteFx.naFx(() -> TesteFx.no(caixas, TextField.class).setText("CX-LOJA"));
        assertEquals("Caixa cadastrado com sucesso!", TesteFx.responde(() -> TesteFx.botao(caixas, "Cadastrar").fire(), ButtonType.OK));
        // The same name is entered again, and the answer must contain the duplicate-name message.
        TesteFx.naFx(() -> TesteFx.no(caixas, TextField.class).setText("CX-LOJA"));
        assertTrue(TesteFx.responde(() -> TesteFx.botao(caixas, "Cadastrar").fire(), ButtonType.OK).contains("nome do caixa já existe"));
    }

    private static String adicionaCategoria(String nome) throws Exception {
        TelaCategoria tela = TesteFx.naFx(() -> {
            TelaCategoria t = new TelaCategoria(null, false);
            t.show();
            TesteFx.no(t, TextField.class).setText(nome);
            return t;
        });
        // The action is fired, the dialog is answered with OK, and the returned text is compared
        // with the dialog messages.
        return TesteFx.responde(() -> TesteFx.botao(tela, "Adicionar Categoria").fire(), ButtonType.OK);
    }

    private static String entra(TelaLogin login, String usuario, String senha) throws Exception {
        return TesteFx.responde(() -> {
            preenche(login, usuario, senha);
            login.login();
        }, ButtonType.OK);
    }

    private static void preenche(TelaLogin login, String usuario, String senha) {
        // PasswordField extends TextField, so the filter excludes it to reach the login field.
        TesteFx.no(login, TextField.class, n -> !(n instanceof PasswordField)).setText(usuario);
        TesteFx.no(login, PasswordField.class).setText(senha);
    }

    /**
     * Returning -1 on error keeps the wait condition false instead of throwing.
     */
    private static int contaLogins() {
        try {
            return TesteFx.janelas(TelaLogin.class).size();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * An empty list on error keeps the wait going.
     */
    private static java.util.List<TelaMasterApp> janelasPrincipais() {
        try {
            return TesteFx.janelas(TelaMasterApp.class);
        } catch (Exception e) {
            return java.util.List.of();
        }
    }
}
