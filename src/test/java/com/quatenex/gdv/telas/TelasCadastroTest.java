/*
 * Exercises the registration screens through their own controls against the program's database. It
 * covers the point-of-sale operator label and a product saved with a category added while the
 * product screen is open. It also covers an employee created from the list and then edited, an
 * employee photo preview, company data with a logo, and users with the admin-only delete. Fields
 * are found by prompt text, by the label before them or by size. Each alert is answered through
 * TesteFx, so a save has finished before the database is checked directly or through the DAOs.
 */
package com.quatenex.gdv.telas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatenex.gdv.TesteFx;
import com.quatenex.gdv.controller.EmpresaDao;
import com.quatenex.gdv.controller.UsuarioDao;
import com.quatenex.gdv.controller.VendedorDao;
import com.quatenex.gdv.model.Categoria;
import com.quatenex.gdv.model.Usuario;
import com.quatenex.gdv.model.Vendedor;
import com.quatenex.gdv.utilitarios.FabricaConexao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TelasCadastroTest {

    @BeforeAll
    static void inicia() throws Exception {
        TesteFx.inicia();
    }

    /**
     * Matches the prompt text exactly and fails with AssertionError when no text field on the
     * stage has it.
     */
    private static TextField campo(Stage tela, String prompt) {
        return TesteFx.no(tela, TextField.class, t -> prompt.equals(t.getPromptText()));
    }

    @Test
    void pdvMostraOOperadorAposTrocaDeUsuario() throws Exception {
        TelaMasterVenda pdv = TesteFx.naFx(() -> {
            TelaMasterApp.txtinfoUser.setText("maria");
            TelaMasterApp.txtinfoUserId.setText("1");
            TelaMasterVenda t = new TelaMasterVenda();
            t.show();
            return t;
        });
        Label operador = TesteFx.no(pdv, Label.class, l -> l.getText().startsWith("Operador:"));
        assertEquals("Operador: maria (ID 1)", operador.getText());

        // The Label found earlier is checked again after setDadosDoOperador runs with the new
        // shared values, so the refresh must update that same Label rather than replace it.
        TesteFx.naFx(() -> {
            TelaMasterApp.txtinfoUser.setText("joao");
            TelaMasterApp.txtinfoUserId.setText("2");
            pdv.setDadosDoOperador();
        });
        assertEquals("Operador: joao (ID 2)", operador.getText());
        TesteFx.naFx(pdv::close);
    }

    @Test
    @SuppressWarnings("unchecked")
    void cadastraProdutoComCategoriaCriadaComATelaAberta() throws Exception {
        TelaCadastroProduto tela = TesteFx.naFx(() -> {
            TelaCadastroProduto t = new TelaCadastroProduto();
            t.show();
            return t;
        });
        // The category screen opens after the product screen, so the category added here must
        // reach the already open product screen's combo box.
        TelaCategoria telaCategoria = TesteFx.naFx(() -> {
            TelaCategoria t = new TelaCategoria();
            t.show();
            return t;
        });
        TesteFx.naFx(() -> TesteFx.no(telaCategoria, TextField.class).setText("bebidas"));
        TesteFx.responde(() -> TesteFx.botao(telaCategoria, "Adicionar Categoria").fire(), ButtonType.OK);

        ComboBox<Categoria> categorias = TesteFx.no(tela, ComboBox.class, c -> "Selecione a categoria".equals(c.getPromptText()));
        // The name was typed in lower case but is awaited in capitals; the wait allows up to 30 s
        // for the combo box to receive it.
        TesteFx.esperaAte(() -> categorias.getItems().stream().anyMatch(c -> "BEBIDAS".equals(c.getNome())));

        TesteFx.naFx(() -> {
            campo(tela, "Descrição").setText("Refrigerante 2L");
            campo(tela, "Marca").setText("Gelada");
            campo(tela, "Preço").setText("12,50");
            campo(tela, "Quantidade").setText("30");
            // Index 0 is the new category only because TesteFx.inicia started from an empty
            // database and no other test in this class adds a category.
            categorias.setValue(categorias.getItems().get(0));
        });
        String msg = TesteFx.responde(() -> TesteFx.botao(tela, "Salvar").fire(), ButtonType.OK);
        assertEquals("Produto cadastrado com sucesso!", msg);

        // One join checks the whole saved record. The price typed as 12,50 must be 12.50, and the
        // quantity 30 must be in ESTOQUE with unit UN, which no field set. The product must also
        // be linked to the BEBIDAS category.
        try (Connection con = FabricaConexao.getConexao();
                PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM PRODUTO p JOIN ESTOQUE e ON p.ESTOQUE_ID = e.ID"
                        + " JOIN CATEGORIA c ON p.CATEGORIA_ID = c.ID WHERE p.DESCRICAO = ? AND p.PRECO = 12.50"
                        + " AND e.QTDEDISPONIVEL = 30 AND e.UNIDADE = 'UN' AND c.NOME = 'BEBIDAS'")) {
            ps.setString(1, "Refrigerante 2L");
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        }
        // An empty description afterwards shows that the form was cleared after a successful save.
        assertEquals("", TesteFx.naFx(() -> campo(tela, "Descrição").getText()));
        TesteFx.naFx(tela::close);
    }

    @Test
    @SuppressWarnings("unchecked")
    void cadastraEEditaFuncionario() throws Exception {
        // TelaFuncionariosCadastrados is a node, so it gets its own Stage and Scene here; its
        // window is read back to find the buttons and the table.
        TelaFuncionariosCadastrados lista = TesteFx.naFx(() -> {
            TelaFuncionariosCadastrados t = new TelaFuncionariosCadastrados();
            Stage s = new Stage();
            s.setScene(new Scene(t));
            s.show();
            return t;
        });
        Stage janelaLista = (Stage) lista.getScene().getWindow();
        TesteFx.naFx(() -> TesteFx.botao(janelaLista, "Novo Cadastro").fire());
        // The form opens in a separate window; formularioAberto polls the open stages until one
        // has a TelaCadastroVendedor root.
        Stage form = formularioAberto();

        TesteFx.naFx(() -> {
            campo(form, "Nome").setText("Ana Souza");
            campo(form, "CPF").setText("123.456.789-00");
            campo(form, "E-mail").setText("ana@loja.com");
        });
        assertEquals("Funcionário salvo com sucesso!", TesteFx.responde(() -> TesteFx.botao(form, "Salvar").fire(), ButtonType.OK));
        // Waits up to 30 s for the form to close after its success alert is answered.
        TesteFx.esperaAte(() -> !form.isShowing());

        TableView<TelaFuncionariosCadastrados.VendedorFX> tabela = TesteFx.no(janelaLista, TableView.class);
        // The list shows the name in capitals, while the DAO check below returns the stored name
        // as typed, so the capitals come from the list's display.
        TesteFx.esperaAte(() -> tabela.getItems().stream().anyMatch(v -> "ANA SOUZA".equals(v.getNome())));

        // get(0) is the one employee saved by this test, the only one in this class that saves an
        // employee.
        long id = new VendedorDao().listaVendedores().get(0).getId();
        Stage edicao = TesteFx.naFx(() -> {
            TelaCadastroVendedor f = new TelaCadastroVendedor();
            Stage s = new Stage();
            s.setScene(new Scene(f));
            s.show();
            // setaDadosVendedor runs after show(), within the same FX task, and loads the form by
            // the id read from the DAO.
            f.setaDadosVendedor(id);
            return s;
        });
        assertEquals("Ana Souza", TesteFx.naFx(() -> campo(edicao, "Nome").getText()));
        TesteFx.naFx(() -> campo(edicao, "Nome").setText("Ana Souza Lima"));
        TesteFx.responde(() -> TesteFx.botao(edicao, "Salvar").fire(), ButtonType.OK);

        List<Vendedor> vendedores = new VendedorDao().listaVendedores();
        // There is still a single row, so saving a form loaded by id updated the record instead of
        // adding one, and the e-mail that was not retyped was kept.
        assertEquals(1, vendedores.size());
        assertEquals("Ana Souza Lima", vendedores.get(0).getNome());
        assertEquals("ana@loja.com", vendedores.get(0).getEmail());
        TesteFx.naFx(janelaLista::close);
    }

    @Test
    void mostraAFotoEscolhidaNoFormulario() throws Exception {
        Stage form = TesteFx.naFx(() -> {
            Stage s = new Stage();
            s.setScene(new Scene(new TelaCadastroVendedor()));
            s.show();
            return s;
        });
        // user.dir is target/teste, so two parents up is the project root, where the image
        // resource is read from.
        Path projeto = Path.of(System.getProperty("user.dir")).getParent().getParent();
        // The static path must be set before the static display method runs on the FX thread.
        TelaCadastroVendedor.fotoFuncionarioPath = projeto.resolve("src/main/resources/img/easy_icon.png").toString();
        TesteFx.naFx(TelaCadastroVendedor::mostrarFoto4x4FuncionarioNoFormulario);

        // The preview is picked out by its fit height of 160, so a change to that size breaks this
        // lookup.
        ImageView foto = TesteFx.no(form, ImageView.class, i -> i.getFitHeight() == 160);
        assertNotNull(foto.getImage());
        assertTrue(foto.getImage().getWidth() > 0);
        TesteFx.naFx(form::close);
    }

    @Test
    void registraEmpresaComLogoEAtualiza() throws Exception {
        // The fixed seed 7 makes the random pixels, and so the written PNG, the same on every run.
        BufferedImage imagem = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Random aleatorio = new Random(7);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                imagem.setRGB(x, y, aleatorio.nextInt());
            }
        }
        File logo = new File(System.getProperty("user.dir"), "logo.png");
        ImageIO.write(imagem, "png", logo);

        TelaDadosGeralSistema tela = abreDadosDoSistema();
        TesteFx.naFx(() -> {
            aoLado(tela, "Nome Fantasia:").setText("Loja Azul");
            aoLado(tela, "CNPJ:").setText("12.345.678/0001-90");
        });
        // fotoLogoPath is private, so it is set through reflection; renaming the field makes
        // getDeclaredField throw NoSuchFieldException.
        Field caminhoLogo = TelaDadosGeralSistema.class.getDeclaredField("fotoLogoPath");
        caminhoLogo.setAccessible(true);
        caminhoLogo.set(tela, logo.getAbsolutePath());
        assertEquals("Empresa cadastrada!", TesteFx.responde(() -> TesteFx.botao(tela, "Registrar Empresa").fire(), ButtonType.OK));

        TesteFx.naFx(tela::close);

        // O endereço guardado deixa de ser o principal: a atualização grava um principal ao lado dele.
        TesteFx.sql("UPDATE Endereco SET tipo = ?", "COBRANCA");
        TelaDadosGeralSistema segunda = abreDadosDoSistema();
        // Waits up to 30 s for Atualizar Dados to become enabled, since Button.fire does nothing
        // on a disabled button.
        TesteFx.esperaAte(() -> !TesteFx.botao(segunda, "Atualizar Dados").isDisabled());
        TesteFx.naFx(() -> {
            aoLado(segunda, "Nome Fantasia:").setText("Loja Amarela");
            aoLado(segunda, "Endereço:").setText("Rua Nova");
        });
        assertEquals("Dados atualizados!", TesteFx.responde(() -> TesteFx.botao(segunda, "Atualizar Dados").fire(), ButtonType.OK));
        TesteFx.naFx(segunda::close);

        TelaDadosGeralSistema reaberta = abreDadosDoSistema();
        // Polls for the new trade name before reading the address, since the reopened screen must
        // first show the stored data.
        TesteFx.esperaAte(() -> "Loja Amarela".equals(aoLado(reaberta, "Nome Fantasia:").getText()));
        assertEquals("Rua Nova", aoLado(reaberta, "Endereço:").getText());
        // The logo panel is the Label with minimum width 160; its graphic must become an ImageView
        // holding an image of non-zero width.
        Label painelLogo = TesteFx.no(reaberta, Label.class, l -> l.getMinWidth() == 160);
        TesteFx.esperaAte(() -> painelLogo.getGraphic() instanceof ImageView);
        assertTrue(((ImageView) painelLogo.getGraphic()).getImage().getWidth() > 0);
        // The stored logo bytes must equal the PNG file exactly, after both the registration and
        // the later update.
        assertArrayEquals(Files.readAllBytes(logo.toPath()), new EmpresaDao().dadosDaEmpresa().get().getFotoLogo());
        TesteFx.naFx(reaberta::close);
    }

    private static TelaDadosGeralSistema abreDadosDoSistema() throws Exception {
        TelaDadosGeralSistema tela = TesteFx.naFx(() -> {
            TelaDadosGeralSistema t = new TelaDadosGeralSistema();
            t.show();
            return t;
        });
        // An empty FX task returns only after every runLater queued before it has run, including
        // any queued while the screen was built or shown.
        TesteFx.naFx(() -> { });
        return tela;
    }

    /** O campo de texto que vem logo depois do rótulo informado. */
    private static TextField aoLado(Stage tela, String rotulo) {
        List<Node> nos = TesteFx.nos(tela.getScene().getRoot());
        // indexOf uses the depth-first order of TesteFx.nos, so the result is the first TextField
        // at or after the label in that order, not necessarily the one beside it on screen.
        int i = nos.indexOf(TesteFx.no(tela, Label.class, l -> rotulo.equals(l.getText())));
        return nos.stream().skip(i).filter(TextField.class::isInstance).map(TextField.class::cast).findFirst().orElseThrow();
    }

    @Test
    @SuppressWarnings("unchecked")
    void cadastraAtualizaEExcluiUsuarios() throws Exception {
        TelaCadastraUsuarios tela = TesteFx.naFx(() -> {
            TelaCadastraUsuarios t = new TelaCadastraUsuarios();
            t.show();
            return t;
        });
        // Pressing Cadastrar with empty login and password must only warn, before any user is
        // saved.
        assertEquals("Preencha o Usuário e a Senha.", TesteFx.responde(() -> TesteFx.botao(tela, "Cadastrar").fire(), ButtonType.OK));
        cadastraUsuario(tela, "chefe", "segredo", "Administrador");
        cadastraUsuario(tela, "caixa1", "abc", "Limitado");

        TableView<TelaCadastraUsuarios.UsuarioFX> tabela = TesteFx.no(tela, TableView.class);
        // Two rows are expected, with the limited user second, so select(1) below picks it.
        TesteFx.esperaAte(() -> tabela.getItems().size() == 2);
        TesteFx.naFx(() -> {
            tabela.getSelectionModel().select(1);
            campo(tela, "Novo Login").setText("caixa2");
        });
        assertEquals("Usuário atualizado com sucesso!", TesteFx.responde(() -> TesteFx.botao(tela, "Atualizar").fire(), ButtonType.OK));
        // getUsuarioPorCredenciais takes the password first and then the login; finding the old
        // password under the new login shows the rename kept the password.
        assertTrue(new UsuarioDao().getUsuarioPorCredenciais("abc", "caixa2").isPresent());

        TesteFx.esperaAte(() -> tabela.getItems().stream().anyMatch(u -> "caixa2".equals(u.getUsuario())));
        TesteFx.naFx(() -> {
            // The acting user is taken from TelaMasterApp's shared field, so setting it to the
            // limited login must make the delete be refused.
            TelaMasterApp.txtinfoUser.setText("caixa2");
            tabela.getSelectionModel().select(1);
        });
        assertEquals("Você não tem permissão de administrador para esta ação.",
                TesteFx.responde(() -> TesteFx.botao(tela, "Excluir Usuário").fire(), ButtonType.OK));
        assertEquals(2, new UsuarioDao().listaUsuarios().size());

        TesteFx.naFx(() -> TelaMasterApp.txtinfoUser.setText("chefe"));
        // Delete first asks YES/NO with the login in the text, and a separate alert then confirms;
        // each is answered in turn.
        assertEquals("Excluir usuário caixa2?", TesteFx.responde(() -> TesteFx.botao(tela, "Excluir Usuário").fire(), ButtonType.YES));
        assertEquals("Usuário excluído com sucesso!", TesteFx.respondeAlerta(ButtonType.OK));
        assertEquals(List.of("chefe"), new UsuarioDao().listaUsuarios().stream().map(Usuario::getUsuario).collect(Collectors.toList()));
        TesteFx.naFx(tela::close);
    }

    @SuppressWarnings("unchecked")
    private static void cadastraUsuario(Stage tela, String login, String senha, String nivel) throws Exception {
        TesteFx.naFx(() -> {
            campo(tela, "Novo Login").setText(login);
            TesteFx.no(tela, PasswordField.class).setText(senha);
            TesteFx.no(tela, ComboBox.class).setValue(nivel);
        });
        assertEquals("Usuário cadastrado com sucesso!", TesteFx.responde(() -> TesteFx.botao(tela, "Cadastrar").fire(), ButtonType.OK));
    }

    /**
     * Polls the open stages for up to 30 s, treating FX errors as false, then returns the first
     * stage whose root is a TelaCadastroVendedor.
     */
    private static Stage formularioAberto() throws Exception {
        TesteFx.esperaAte(() -> {
            try {
                return TesteFx.janelas(Stage.class).stream().anyMatch(s -> s.getScene().getRoot() instanceof TelaCadastroVendedor);
            } catch (Exception e) {
                return false;
            }
        });
        return TesteFx.janelas(Stage.class).stream().filter(s -> s.getScene().getRoot() instanceof TelaCadastroVendedor)
                .findFirst().orElseThrow();
    }
}
