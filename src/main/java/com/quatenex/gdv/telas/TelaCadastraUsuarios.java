/*
 * A JavaFX window for managing user logins, with a form tab to create or edit a login, password
 * and access level, and a list tab with a table of existing users. The constructor builds the
 * widgets through inicializarComponentes, which creates the shared input and button fields before
 * createFormPanel and createListPanel lay them out, and only then loads rows with
 * carregarUsuarios. Selecting a table row fills the form through preencherCampos and switches it
 * from create mode to update mode; limparCampos switches it back. After a successful save, update
 * or delete through UsuarioDao, the form is cleared and the table is rebuilt from the DAO. Rows
 * are held in the nested UsuarioFX type, whose getters feed the table columns by property name.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.UsuarioDao;
import com.quatenex.gdv.model.Usuario;

import java.io.InputStream;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

//**************************
// Cadastro de Usuários AVANÇADO
//**************************

public class TelaCadastraUsuarios extends Stage {

    // --- Paleta e Estilo ---
   private static final String PRIMARY_COLOR = "#FFE600";
   private static final String SECONDARY_COLOR = "#2D3276";
   private static final String BACKGROUND_COLOR = "#FFFFFF";

    // Estilos reutilizáveis
    private static final String LABEL_STYLE_TITLE = "-fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";";
    /**
     * Shared by the four field labels in createFormPanel; the panel title uses LABEL_STYLE_TITLE
     * instead.
     */
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";

    // --- Componentes de UI ---
    private final UsuarioDao usuarioDao = new UsuarioDao();
    /**
     * btnCadastrar and btnAtualizar are toggled as a pair: btnAtualizar starts disabled,
     * preencherCampos enables it and disables btnCadastrar, and limparCampos reverses that.
     */
    private Button btnAtualizar, btnCadastrar, btnExcluir;
    /**
     * txtId is read-only and filled only by preencherCampos, so a blank txtId is how
     * atualizarUsuario tells that no row has been chosen.
     */
    private TextField txtUser, txtId;
    private PasswordField txtSenha;
    /**
     * Despite the prefix this is a ComboBox limited to three fixed levels, reset to "Limitado"
     * whenever the form is cleared.
     */
    private ComboBox<String> txtNivel;
    /**
     * Created in createListPanel, so it is null until inicializarComponentes has run.
     */
    private TableView<UsuarioFX> tabela;

    /**
     * Order matters here: inicializarComponentes must run before carregarUsuarios, because
     * carregarUsuarios writes its rows into tabela, which is only created while the components are
     * built.
     */
    public TelaCadastraUsuarios() {
        // Título da Janela
        setTitle("Gerenciador de Usuários");
        // --- Carregamento seguro do ícone ---
        carregarIconeJanela();

        // O MainLayout será o root, envolvido em um ScrollPane
        VBox rootContent = inicializarComponentes(); // Já estiliza o VBox principal e os nós
        // With fit-to-width and fit-to-height the content stretches to fill the viewport when the
        // window is large and scrolls when it is smaller than the layout.
        ScrollPane scrollPane = new ScrollPane(rootContent);
	scrollPane.setFitToWidth(true);
       scrollPane.setFitToHeight(true); 
	scrollPane.setStyle("-fx-background-color: #FFFFFF; -fx-border-color: transparent;");
	Scene scene = new Scene(scrollPane);
        setScene(scene);
        carregarUsuarios();

        // Define um tamanho inicial responsivo
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        // The initial size is a fraction of the primary screen's usable area; for example, on a
        // 1920 by 1040 visual area the window opens at 1344 by 832.
        double width = screenBounds.getWidth() * 0.7;
        double height = screenBounds.getHeight() * 0.8;
        setWidth(width);
        setHeight(height);
        centerOnScreen();
        setResizable(true);
    }

    // --- MÉTODOS AUXILIARES DE ESTILO E ÍCONES ---
    private void carregarIconeJanela() { // Centraliza o carregamento do ícone com try-with-resources
        // getResourceAsStream returns null for a missing resource, so the null check skips the
        // icon quietly; the Image constructor reads the whole stream before try-with-resources
        // closes it.
        try (InputStream is = getClass().getResourceAsStream("/img/easy_colaborador.png")) {
            if (is != null) {
                getIcons().add(new Image(is));
            }
        } catch (Exception e) {
            System.err.println("Erro ao carregar ícone da janela: " + e.getMessage());
        }
    }

    /**
     * Rewrites any "/imagens/" segment to "/img/", so "/imagens/x.png" becomes "/img/x.png"; the
     * callers here already pass "/img/" paths, which are left as they are. Returns null when the
     * resource is missing or fails to load, and the Button then shows its text only.
     */
    private ImageView getImageView(String path) {
        // Mapeia caminhos da pasta imagens para a pasta img
        String correctedPath = path.replace("/imagens/", "/img/");

        try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                // Icons are scaled to 16 by 16 so every button gets a same-size graphic whatever
                // the source image size.
                view.setFitHeight(16);
                view.setFitWidth(16);
                return view;
            }
        } catch (Exception e) {
            System.err.println("Erro ao carregar imagem: " + correctedPath);
        }
       return null;
    }

    // Estilo Padrão para Inputs
    private void applyInputStyle(Control control, String prompt) {
        control.setStyle(
            "-fx-background-color: " + PRIMARY_COLOR + "; " +
            "-fx-text-fill: " + SECONDARY_COLOR + "; " + // Usa cor de texto mais escura para melhor contraste
            "-fx-font-weight: bold; " +
            "-fx-background-radius: 5; " +
            "-fx-border-radius: 5; " +
            "-fx-padding: 8px 10px;" // Adiciona padding padrão
        );
        // A ComboBox is neither of these types, so txtNivel gets the style and height from this
        // method but no prompt text.
        if (control instanceof TextField) ((TextField) control).setPromptText(prompt); // Checa tipo para prompt
        else if (control instanceof PasswordField) ((PasswordField) control).setPromptText(prompt);
        control.setMinHeight(35); // Altura padrão para inputs
    }

    private Button createStyledButton(String text, String imagePath, String bgColor, String textColor) {
        ImageView icon = getImageView(imagePath);
        Button button = new Button(text, icon);
        button.setStyle(
            "-fx-background-color: " + bgColor + ";" + // Garante a aplicação da cor de fundo
            "-fx-text-fill: " + textColor + ";" + // Garante a aplicação da cor do texto
            "-fx-font-weight: bold;" +
            "-fx-font-size: 13px;" +
            "-fx-background-radius: 5;" +
            "-fx-padding: 10 15 10 15;"
        );
        // The hover effect works by opacity alone, so it keeps whatever background and text
        // colours the button was given.
        button.setOnMouseEntered(e -> button.setOpacity(0.9)); // Efeito hover
        button.setOnMouseExited(e -> button.setOpacity(1.0));
        return button;
    }
    // --- FIM: MÉTODOS AUXILIARES ---

    private VBox inicializarComponentes() {
        // Componentes do Usuário (inputs usam o estilo padrão)
        txtUser = new TextField();
       applyInputStyle(txtUser, "Novo Login");
        txtSenha = new PasswordField();
        applyInputStyle(txtSenha, "Nova Senha");
        txtId = new TextField();
        applyInputStyle(txtId, "ID");
        // The id comes only from a selected row; a new user is saved without one.
        txtId.setEditable(false); // Não editável
        txtNivel = new ComboBox<>(FXCollections.observableArrayList("Limitado", "Administrador", "Bloqueado"));
       txtNivel.setValue("Limitado");
        applyInputStyle(txtNivel, "Nível");
       txtNivel.setPrefWidth(150); // Tamanho um pouco menor para nível

        // Botões (Usam o estilo padrão)
        btnAtualizar = createStyledButton("Atualizar", "/img/easy_atualizar.png", PRIMARY_COLOR, SECONDARY_COLOR);
        btnAtualizar.setOnAction(e -> atualizarUsuario());
        // Stays disabled until a table row is selected, since an update needs the id that only a
        // selection supplies.
        btnAtualizar.setDisable(true);

        btnCadastrar = createStyledButton("Cadastrar", "/img/easy_salvar.png", PRIMARY_COLOR, SECONDARY_COLOR);
        btnCadastrar.setOnAction(e -> cadastrarUsuario());

        btnExcluir = createStyledButton("Excluir Usuário", "/img/easy_delete.png", SECONDARY_COLOR, "#FFFFFF");
        btnExcluir.setOnAction(e -> excluirUsuario());

        // Botão de Novo Funcionário
        Button btnNovoFuncionario = createStyledButton(
            "Novo Funcionário/Usuário", "/img/easy_add.png", PRIMARY_COLOR, SECONDARY_COLOR);
        btnNovoFuncionario.setOnAction(e -> abrirTelaCadastroVendedor());
        
        // Botão: Trocar de Usuário
        Button btnTrocarUsuario = createStyledButton("Logar com outro Usuário", "/img/easy_lock.png", SECONDARY_COLOR, "#FFFFFF"); 
        btnTrocarUsuario.setOnAction(e -> trocarUsuario());
        // Double.MAX_VALUE lets this button stretch to the full width of its VBox.
        btnTrocarUsuario.setPrefWidth(Double.MAX_VALUE);

        // Layouts
        VBox formPanel = createFormPanel(btnNovoFuncionario, btnTrocarUsuario);
        VBox listPanel = createListPanel();

        // TabPane para alternar
        TabPane tabPane = new TabPane();
        // With tab closing unavailable, both tabs stay present for the life of the window.
        tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        tabPane.setStyle("-fx-tab-base: " + PRIMARY_COLOR + "; -fx-tab-text-base: " + SECONDARY_COLOR + "; -fx-font-weight: bold;");
        
        Tab tabForm = new Tab("Cadastro de Acesso", formPanel);
        tabForm.setClosable(false);
        Tab tabList = new Tab("Lista de Usuários", listPanel); 
        tabList.setClosable(false);

        tabPane.getTabs().addAll(tabForm, tabList);
        // Vgrow lets the tab pane take all extra height in the outer VBox, so the table grows with
        // the window.
        VBox.setVgrow(tabPane, Priority.ALWAYS);
        
        VBox layoutPrincipal = new VBox(tabPane);
        layoutPrincipal.setPadding(new Insets(15));
        layoutPrincipal.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        VBox.setVgrow(layoutPrincipal, Priority.ALWAYS);

        return layoutPrincipal;
    }

    /**
     * Two-column grid: labels go in rows 0 and 2 with their inputs directly below in rows 1 and 3,
     * and the action buttons span both columns in row 4.
     */
    private VBox createFormPanel(Button btnNovoFuncionario, Button btnTrocarUsuario) {
        // Painel de Formulário
      GridPane grid = new GridPane();
        grid.setVgap(10);
        grid.setHgap(10);
        grid.setPadding(new Insets(15));
    	grid.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-background-radius: 8; -fx-border-color: #CCCCCC; -fx-border-width: 1;");

        Label lblUser = new Label("Usuário:");
        lblUser.setStyle(LABEL_STYLE_DARK);
        Label lblId = new Label("ID:");
        lblId.setStyle(LABEL_STYLE_DARK);
        Label lblSenha = new Label("Senha:");
        lblSenha.setStyle(LABEL_STYLE_DARK);
        Label lblNivel = new Label("Nível de Acesso:");
        lblNivel.setStyle(LABEL_STYLE_DARK);

        
        GridPane.setHgrow(txtUser, Priority.ALWAYS);
     GridPane.setHgrow(txtId, Priority.ALWAYS);
        GridPane.setHgrow(txtSenha, Priority.ALWAYS);
        GridPane.setHgrow(txtNivel, Priority.ALWAYS);

        grid.add(lblUser, 0, 0);
        grid.add(txtUser, 0, 1);
        grid.add(lblId, 1, 0);
        grid.add(txtId, 1, 1);
        
        grid.add(lblSenha, 0, 2);
        grid.add(txtSenha, 0, 3);
        grid.add(lblNivel, 1, 2);
        grid.add(txtNivel, 1, 3);
        
        
        // Botões de Ação do Formulário
       HBox formActions = new HBox(10, btnCadastrar, btnAtualizar);
        // Column 0, row 4, spanning 2 columns and 1 row, so the buttons sit under both input
        // columns.
        grid.add(formActions, 0, 4, 2, 1);

        // Painel de Ação/Troca de Usuário
       
        VBox painelTrocaAcao = new VBox(15, new Separator(), btnTrocarUsuario, btnNovoFuncionario);
   painelTrocaAcao.setPadding(new Insets(15));


        VBox formLayout = new VBox(15);
       // The title label is an anonymous subclass whose instance initializer applies the style
       // inline.
       formLayout.getChildren().addAll(new Label("DADOS DE ACESSO") {{ setStyle(LABEL_STYLE_TITLE); }}, grid, painelTrocaAcao);
       VBox.setVgrow(formLayout, Priority.ALWAYS);

     return formLayout;
    }

    /**
     * Besides laying out the list tab, this assigns the tabela field and wires the selection
     * listener that drives update mode.
     */
    private VBox createListPanel() {
        // Tabela de Usuários
       tabela = new TableView<>();
       // The constrained policy makes the columns share the table width exactly, with no
       // horizontal scrolling.
       tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabela.setStyle("-fx-base: white; -fx-control-inner-background: white; -fx-selection-bar: " + PRIMARY_COLOR + "; -fx-selection-bar-text: " + SECONDARY_COLOR + ";");

        // Each property name must match a getter in UsuarioFX, for example "nivelAcesso" to
        // getNivelAcesso. PropertyValueFactory first looks for a nivelAcessoProperty method, which
        // UsuarioFX lacks, and then falls back to the getter, so the Senha column shows what
        // getSenha returns, "****".
        tabela.getColumns().addAll(
         criarColuna("ID", "id", 60),
         criarColuna("Nível", "nivelAcesso", 120),
            criarColuna("Login", "usuario", 140),
            criarColuna("Senha", "senha", 100), // Mostra **** por segurança, conforme getSenha()
            criarColuna("Vendedor", "vendedorId", 100)
        );
       tabela.getColumns().forEach(col -> col.setStyle("-fx-background-color: " + PRIMARY_COLOR + ";-fx-text-fill: " + SECONDARY_COLOR + ";-fx-font-weight: bold;-fx-alignment: CENTER;"));
       
        // n is the newly selected row. It is null when the selection is cleared, for instance
        // after carregarUsuarios replaces the items, and the form is then left as it is.
        tabela.getSelectionModel().selectedItemProperty().addListener((obs, o, n) -> {
            if (n != null) preencherCampos(n);
        });

        // Botão Excluir abaixo da tabela
      VBox listLayout = new VBox(10, tabela, new HBox(btnExcluir) {{ setAlignment(Pos.CENTER_RIGHT); }}); // Alinha o botão à direita
       listLayout.setPadding(new Insets(15));
      VBox.setVgrow(tabela, Priority.ALWAYS);

        return listLayout;
   }

    /**
     * T is inferred from where the column is used; PropertyValueFactory does not check it against
     * the real getter type.
     */
    private <T> TableColumn<UsuarioFX, T> criarColuna(String titulo, String propriedade, double largura) {
        TableColumn<UsuarioFX, T> col = new TableColumn<>(titulo);
       col.setCellValueFactory(new PropertyValueFactory<>(propriedade));
        col.setPrefWidth(largura);
        return col;
    }

    // ================= MÉTODOS DE LÓGICA =================

    private void carregarUsuarios() {
        // A fresh list is built on every call and replaces the table items wholesale rather than
        // merging, so any selection is dropped.
        ObservableList<UsuarioFX> data = FXCollections.observableArrayList();
      usuarioDao.listaUsuarios().forEach(p -> {
            // The Vendedor column shows the linked funcionario's id as text, or "-" when the user
            // has no funcionario.
            String vendedorId = p.getFuncionario() != null ? p.getFuncionario().getId().toString() : "-";
            data.add(new UsuarioFX(p.getId(), p.getNivelAcesso(), p.getUsuario(), p.getSenha(), vendedorId)); // Usa a senha do DAO (será mascarada pelo getter do UsuarioFX)
        });
        // runLater queues the setItems call on the JavaFX application thread instead of running it
        // inline, so the table is filled slightly after this method returns.
        Platform.runLater(() -> tabela.setItems(data));
    }

    /**
     * Copies a row into the form and switches it to update mode.
     */
    private void preencherCampos(UsuarioFX u) {
        txtUser.setText(u.getUsuario());
        txtId.setText(u.getId().toString());
        // The password field is cleared because the row's getSenha only returns "****", so no
        // password is copied into the form.
        txtSenha.clear(); // Limpa a senha, pois não pode ser lida do DTO
      txtSenha.setPromptText("Digite a nova senha...");
        txtNivel.setValue(u.getNivelAcesso());
        btnAtualizar.setDisable(false);
        btnCadastrar.setDisable(true);
    }

  private void cadastrarUsuario() {
        // isBlank rejects fields that hold only spaces. The id is never set, so the DAO receives a
        // new user whose level comes from the combo.
        if (txtUser.getText().isBlank() || txtSenha.getText().isBlank()) { // Exige usuário e senha preenchidos
   alert(Alert.AlertType.WARNING, "Preencha o Usuário e a Senha.");
            return;
        }
       try {
            Usuario u = new Usuario();
            u.setUsuario(txtUser.getText());
            u.setSenha(txtSenha.getText());
            u.setNivelAcesso(txtNivel.getValue());
            usuarioDao.salvaUser(u);
            // The form is cleared first, so btnCadastrar is enabled again before the table reload
            // and the success message.
            limparCampos();
            carregarUsuarios();
            alert(Alert.AlertType.INFORMATION, "Usuário cadastrado com sucesso!");
        } catch (Exception e) {
            alert(Alert.AlertType.ERROR, "Erro ao cadastrar: " + e.getMessage());
        }
   }

    private void atualizarUsuario() {
        if (txtId.getText().isBlank()) {
            alert(Alert.AlertType.WARNING, "Selecione um usuário na tabela.");
            return;
        }
        
        // Only an empty field means "keep the current password"; a field holding only spaces is
        // passed on as the new password.
        String senhaParaAtualizar = txtSenha.getText().isEmpty() ? null : txtSenha.getText();

        try {
            Usuario u = new Usuario();
        // txtId holds text written from a row's Long id by preencherCampos, so it parses back to
        // that same id.
        u.setId(Long.parseLong(txtId.getText()));
            u.setUsuario(txtUser.getText());
            
            if (senhaParaAtualizar != null) {
                u.setSenha(senhaParaAtualizar);
            } else {
                // Se a senha estiver em branco, mantém a senha antiga (que está no DAO)
                Optional<Usuario> original = usuarioDao.getByCodigo(u.getId());
                original.ifPresent(usuario -> u.setSenha(usuario.getSenha()));
         }
            
            u.setNivelAcesso(txtNivel.getValue());
            usuarioDao.atualiza(u);
            limparCampos();
            carregarUsuarios();
            alert(Alert.AlertType.INFORMATION, "Usuário atualizado com sucesso!");
        } catch (Exception e) {
            alert(Alert.AlertType.ERROR, "Erro ao atualizar: " + e.getMessage());
        }
    }

    private void excluirUsuario() {
        // Deletion works on the table selection, not on the form fields, so it does not depend on
        // txtId.
        UsuarioFX u = tabela.getSelectionModel().getSelectedItem();
        if (u == null) {
            alert(Alert.AlertType.WARNING, "Selecione um usuário para excluir.");
            return;
        }
        // The text of TelaMasterApp.txtinfoUser is passed to verificaPermissao; a false result
        // stops here, before any confirmation dialog is shown.
        if (!usuarioDao.verificaPermissao(TelaMasterApp.txtinfoUser.getText())) {
         alert(Alert.AlertType.ERROR, "Você não tem permissão de administrador para esta ação.");
            return;
        }
        Optional<ButtonType> r = new Alert(Alert.AlertType.CONFIRMATION, "Excluir usuário " + u.getUsuario() + "?", ButtonType.YES, ButtonType.NO).showAndWait();
        // Only an explicit YES proceeds; NO or an empty result cancels without touching the DAO.
        if (r.isPresent() && r.get() == ButtonType.YES) {
            try {
                // The Usuario passed to delete carries only the id taken from the selected row.
                usuarioDao.delete(new Usuario(u.getId()));
        carregarUsuarios();
                limparCampos();
           alert(Alert.AlertType.INFORMATION, "Usuário excluído com sucesso!");
            } catch (Exception e) {
                alert(Alert.AlertType.ERROR, "Erro ao excluir: " + e.getMessage());
     }
        }
    }
    
    private void abrirTelaCadastroVendedor() {
        try {
            // Opening the window is handed to the TelaMasterApp instance by class; any exception
            // it throws is shown as an error dialog instead of escaping the event handler.
            TelaMasterApp.getTelaMasterAppInstance().handleWindowOpen(TelaCadastroVendedor.class);
        } catch (Exception e) {
            alert(Alert.AlertType.ERROR, "Erro ao abrir tela de vendedor: " + e.getMessage());
        }
    }
    
    // Faz o logoff e volta ao login
    private void trocarUsuario() {
        // This window is closed before logoff is called on a new TelaLogin.
        close(); // Fecha a tela de cadastro
        new TelaLogin().logoff(); 
    }

  /**
   * Restores create mode: empty fields, level "Limitado", btnAtualizar disabled and btnCadastrar
   * enabled.
   */
  private void limparCampos() {
        txtUser.clear();
        txtSenha.clear();
        txtId.clear();
        txtNivel.setValue("Limitado");
        btnAtualizar.setDisable(true);
        btnCadastrar.setDisable(false);
    }

    private void alert(Alert.AlertType tipo, String msg) {
        // showAndWait blocks the calling handler until the user dismisses the dialog.
        new Alert(tipo, msg, ButtonType.OK).showAndWait();
    }

    // Classe interna para exibir na tabela
 public static class UsuarioFX {
        /**
         * Row model for tabela; PropertyValueFactory reads these values through the public getters
         * below.
         */
        private final SimpleLongProperty     id;
        private final SimpleStringProperty   nivelAcesso;
        private final SimpleStringProperty   usuario;
        // Senha guardada como property, mas o getter é customizado para não exibi-la no PropertyValueFactory
        private final SimpleStringProperty  senha; 
        private final SimpleStringProperty   vendedorId;

        /**
         * id must not be null, because it is unboxed into the SimpleLongProperty constructor.
         */
        public UsuarioFX(Long id,  String nivelAcesso, String usuario, String senha,
                        String vendedorId) {
            this.id                 = new SimpleLongProperty (id);
            this.nivelAcesso        = new SimpleStringProperty (nivelAcesso);
            this.usuario       = new SimpleStringProperty (usuario);
            // The real password is kept in this property but is reachable only through the field,
            // since getSenha does not read it.
            this.senha    = new SimpleStringProperty (senha);
            this.vendedorId         = new SimpleStringProperty (vendedorId);
        }
        /**
         * These getters are what the table columns call, matched by name to the property strings
         * in createListPanel.
         */
        public Long   getId()                 { return id.get(); }
        public String  getNivelAcesso()        { return nivelAcesso.get(); }
        public String  getUsuario()       { return usuario.get(); }
        // Retorna **** para mascarar a senha
        public String  getSenha()          { return "****"; } 
        public String  getVendedorId()         { return vendedorId.get(); }
    }
}
