package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.UsuarioDao;
import com.quatenex.gdv.model.Usuario;

import java.io.InputStream;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Tela de Login do QuateNex.
 *
 * A autenticação é executada em uma thread secundária e as atualizações de
 * interface voltam para a Thread JavaFX via runLater.
 */
public class TelaLogin extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaLogin.class.getName());

    // --- Constantes de Estilo e Cores ---
    private static final String PRIMARY_COLOR = "#2D3276"; // Azul Escuro
    private static final String ACCENT_COLOR = "#FFE600"; // Amarelo de Destaque
    private static final String BACKGROUND_COLOR = "#FFFFFF"; // Branco
    private static final String SUCCESS_COLOR = "#38A850"; // Verde (para Botão Sair)
    private static final String BORDER_COLOR = "#CCCCCC"; // Cor da borda cinza clara

    // --- Constantes de Recursos ---
    private static final String ICON_USER_PNG = "/img/easy_user.png";
    private static final String ICON_LOCK_PNG = "/img/easy_lock.png";
    private static final String ICON_SHOP_PNG = "/img/easy_shop.png";

    // Dependências e Estado
    private final UsuarioDao usuarioDao;
    /**
     * Static and shared by every login window; logoff() sets it and login() reads it to choose
     * between first entry and user switch.
     */
    public static boolean logoff = false;

    // Componentes de UI
    private TextField txtlogin;
    private PasswordField txtsenha;
    private ProgressBar progressBar;
    private Button btnLogin;

    /**
     * Construtor da classe TelaLogin.
     */
    public TelaLogin() {
        // Inicializa o DAO de Usuário
        this.usuarioDao = new UsuarioDao();

        // Configurações do Estágio Principal
        this.initStyle(StageStyle.TRANSPARENT); // Permite cantos arredondados na cena

        this.setTitle("QuateNex | PDV OFFLine");

        // 1. Componentes principais
        VBox mainLayout = createLayout();

        // 2. Scene Principal com tamanho FIXO
        // Tamanho do diálogo de login
        Scene scene = new Scene(mainLayout, 380, 520, Color.TRANSPARENT);
        // The transparent fill goes with the transparent stage style, so only the white card and
        // its shadow are drawn; the 20px root padding stays clear and leaves room for the shadow.
        this.setScene(scene);

        // Fixed at 380x520 so the card layout cannot stretch.
        this.setResizable(false);
        this.centerOnScreen();
    }

    // --- Métodos Auxiliares de UI ---

    /**
     * Carrega a ImageView de um recurso interno.
     */
    private ImageView getImageView(String path, int size) {
        // Tenta carregar os PNGs
        String correctedPath = path.replace("/imagens/", "/img/");
        // A missing image returns null, so callers must accept a null view. Paths under /imagens/
        // are rewritten to /img/; the three icon constants already use /img/ and pass through
        // unchanged.
        try {
            try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
                // A null stream means the resource is not on the classpath; this case falls
                // through to return null without logging, since only exceptions are logged.
                if (is != null) {
                    ImageView view = new ImageView(new Image(is));
                    view.setFitWidth(size);
                    view.setFitHeight(size);
                    return view;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Não foi possível carregar a imagem: {0}", correctedPath);
        }
        return null;
    }

    /**
     * Cria um botão estilizado com o esquema de cores coeso.
     */
    private Button createStyledButton(String text, String bgColor, String textColor, String styleOverride) {
        Button button = new Button(text);
        // styleOverride is appended last, so its declarations win over the same properties set
        // earlier in this inline style; pass "" when nothing is overridden.
        button.setStyle(String.format(
                "-fx-background-color: %s; -fx-text-fill: %s; -fx-font-weight: bold; -fx-font-size: 16px; "
                + "-fx-background-radius: 5; -fx-padding: 10 20 10 20; %s",
                bgColor,
                textColor,
                styleOverride
        ));
        button.setMinHeight(45);
        // Hover feedback only: the opacity drops to 0.9 while the pointer is over the button and
        // returns to 1.0 when it leaves.
        button.setOnMouseEntered(e -> button.setOpacity(0.9));
        button.setOnMouseExited(e -> button.setOpacity(1.0));
        return button;
    }

    /**
     * Cria um campo de entrada estilizado com ícone.
     */
    private HBox createInputFieldWithIcon(TextInputControl field, String iconPath) {
        ImageView iconView = getImageView(iconPath, 18); // Tamanho menor para ícone

        // The field itself is drawn without border or background; the surrounding HBox supplies
        // the rounded outline, so the icon and the text share one box.
        field.setStyle("-fx-background-color: transparent; -fx-padding: 10px 0 10px 0; -fx-font-size: 14px;"); // Remove borda do campo
        field.setPrefHeight(45);
        HBox.setHgrow(field, Priority.ALWAYS); // Faz o campo ocupar o espaço restante

        HBox inputGroup = new HBox(10);
        inputGroup.setPadding(new Insets(0, 10, 0, 10));
        inputGroup.setAlignment(Pos.CENTER_LEFT);
        // When the icon failed to load, the group holds only the field.
        if (iconView != null) {
            inputGroup.getChildren().add(iconView);
        }
        inputGroup.getChildren().add(field);

        // Aplica o estilo de borda ao container HBox para simular a borda arredondada
        inputGroup.setStyle(String.format(
                "-fx-border-color: %s; -fx-border-width: 1; -fx-background-color: white; -fx-background-radius: 5; -fx-border-radius: 5;",
                BORDER_COLOR
        ));

        return inputGroup;
    }

    /**
     * Cria e configura o layout principal (VBox).
     */
    private VBox createLayout() {

        // --- Campos de Usuário e Senha ---
        txtlogin = new TextField();
        txtlogin.setPromptText("Usuário");
        HBox loginInput = createInputFieldWithIcon(txtlogin, ICON_USER_PNG);

        txtsenha = new PasswordField();
        txtsenha.setPromptText("Senha");
        HBox passwordInput = createInputFieldWithIcon(txtsenha, ICON_LOCK_PNG);

        // --- Barra de Progresso ---
        progressBar = new ProgressBar(0);
        progressBar.setPrefWidth(Double.MAX_VALUE);
        // Opacity 0 rather than invisible keeps the bar's space in the layout, so the card does
        // not shift when progress is shown.
        progressBar.setOpacity(0);
        progressBar.setStyle(String.format("-fx-accent: %s;", ACCENT_COLOR)); // Cor de destaque

        // --- Botões ---
        btnLogin = createStyledButton("Login", PRIMARY_COLOR, BACKGROUND_COLOR, "");
        Button btnSair = createStyledButton("Sair", SUCCESS_COLOR, BACKGROUND_COLOR, "");

        // Configuração das Ações
        btnLogin.setOnAction(e -> login());
        btnSair.setOnAction(e -> Platform.exit());
        // Enter in either text field starts a login, just like the button.
        txtlogin.setOnAction(e -> login());
        txtsenha.setOnAction(e -> login());

        HBox buttonActionBox = new HBox(15, btnLogin, btnSair);
        buttonActionBox.setAlignment(Pos.CENTER);
        HBox.setHgrow(btnLogin, Priority.ALWAYS);
        HBox.setHgrow(btnSair, Priority.ALWAYS);

        // --- Logotipo ---
        ImageView cartIcon = getImageView(ICON_SHOP_PNG, 50);
        Label pdvOfflineLabel = new Label("PDVOffline");
        pdvOfflineLabel.setStyle("-fx-font-size: 38px; -fx-font-weight: bold; -fx-text-fill: " + PRIMARY_COLOR + ";");

        HBox logoMasterBox = new HBox(10, cartIcon, pdvOfflineLabel);
        logoMasterBox.setAlignment(Pos.CENTER_LEFT);

        VBox logoGroup = new VBox(5, logoMasterBox, new Label("Versão 2.4.4") {
            {
                setStyle("-fx-font-size: 16px; -fx-text-fill: " + PRIMARY_COLOR + ";");
            }
        });
        logoGroup.setPadding(new Insets(10, 0, 10, 0));

        // --- Container Principal (Card) ---
        VBox contentBody = new VBox(25);
        contentBody.setPadding(new Insets(30));
        contentBody.setStyle(String.format(
                "-fx-background-color: %s; -fx-background-radius: 10; -fx-border-radius: 10; "
                + "-fx-effect: dropshadow(gaussian, rgba(0, 0, 0, 0.3), 15, 0.5, 0.0, 0.0);",
                BACKGROUND_COLOR
        ));

        // Adiciona os componentes ao Card
        contentBody.getChildren().addAll(
                logoGroup,
                new Separator(),
                new Label("Acesse o Sistema") {
                {
                    setStyle("-fx-text-fill: " + PRIMARY_COLOR + "; -fx-font-weight: bold; -fx-font-size: 16px;");
                    setAlignment(Pos.CENTER);
                    setPrefWidth(Double.MAX_VALUE);
                }
        },
                loginInput,
                passwordInput,
                buttonActionBox,
                new HBox(progressBar) {
            {
                setPrefHeight(25);
                setAlignment(Pos.CENTER);
            }
        }
        );

        // --- Layout Raiz (centraliza o Card branco) ---
        VBox rootLayout = new VBox(contentBody);
        rootLayout.setPadding(new Insets(20));
        rootLayout.setAlignment(Pos.CENTER);
        rootLayout.setStyle("-fx-background-color: transparent;"); // Fundo transparente para a cena

        return rootLayout;
    }

    /**
     * Atualiza a ProgressBar para indicar que uma operação está ocorrendo.
     */
    private void setProgressIndeterminate(boolean indeterminate) {
        // Both branches post through runLater, so this method can be called from the worker
        // thread, as the finally block below does.
        if (indeterminate) {
            Platform.runLater(() -> {
                progressBar.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
                progressBar.setOpacity(1.0);
            });
        } else {
            Platform.runLater(() -> {
                progressBar.setProgress(0); // Reseta o progresso
                progressBar.setOpacity(0);  // Esconde
                btnLogin.setDisable(false);
            });
        }
    }

    // --- Lógica de Autenticação ---
    /**
     * Executa o processo de autenticação. A consulta ao banco roda em uma
     * thread secundária; as atualizações de interface e a abertura de janelas
     * são encapsuladas em runLater para rodar na Thread JavaFX.
     */
    public void login() {
        // While a check runs the button stays disabled, and further presses (Enter or Login) are
        // ignored until it ends.
        if (btnLogin.isDisabled()) {
            return;
        }
        // Only the login is trimmed; spaces in the password are kept and sent as typed.
        String login = txtlogin.getText().trim();
        String senha = txtsenha.getText();

        // Verificação de Bloqueio (Roda na Thread Atual)
        if (usuarioDao.verificaUsuarioEstaBloqueado(login)) {
            // The block check runs on the calling thread and before the empty-field check, so an
            // empty login is also looked up.
            Platform.runLater(() -> showAlert("Usuário informado está BLOQUEADO."));
            LOGGER.log(Level.WARNING, "Tentativa de login bloqueada para o usuário: {0}", login);
            return;
        }

        if (login.isEmpty() || senha.isEmpty()) {
            Platform.runLater(() -> showAlert("Digite seu nome de usuário e senha."));
            return;
        }

        // 1. Iniciar feedback visual
        btnLogin.setDisable(true);
        setProgressIndeterminate(true);
        // Only the login name is logged, never the password.
        LOGGER.log(Level.INFO, "Tentativa de login para o usuário: {0}", login);

        // 2. Executar a autenticação em uma Thread nova (para não travar o clique)
        new Thread(() -> {
            // getUsuarioPorCredenciais takes the password first and the login second.
            try {
                // Acesso ao banco de dados - Roda fora da Thread FX
                Optional<Usuario> optUsuario = usuarioDao.getUsuarioPorCredenciais(senha, login);

                if (optUsuario.isPresent()) {
                    Usuario usuario = optUsuario.get();

                    // Atualização de UI (Roda de volta na Thread FX)
                    Platform.runLater(() -> {
                        // The main window's static labels are filled before it is opened or
                        // refreshed, so it reads the new operator.
                        TelaMasterApp.txtinfoUser.setText(usuario.getUsuario());
                        TelaMasterApp.txtinfoUserId.setText(String.valueOf(usuario.getId()));

                        // logoff is false on the first login, which opens the main window. After
                        // logoff() it is true and a success only switches the operator in the
                        // already open application. Nothing shown here resets it to false.
                        if (!logoff) {
                            // Login Inicial: Abre TelaMasterApp
                            new TelaMasterApp().show();
                            this.close();
                            LOGGER.log(Level.INFO, "Login de entrada bem-sucedido: {0}", login);
                        } else {
                            // Troca de Usuário: Atualiza PDV
                            TelaMasterVenda pdv = TelaMasterApp.getTelaMasterVendaPDV();
                            // The PDV screen may not be open, in which case only the user labels
                            // change.
                            if (pdv != null) {
                                pdv.setDadosDoOperador();
                            }
                            this.close();
                            new Alert(Alert.AlertType.INFORMATION, "Troca de usuário realizada com sucesso.", ButtonType.OK).showAndWait();
                            LOGGER.log(Level.INFO, "Troca de usuário bem-sucedida para: {0}", login);
                        }
                    });
                } else {
                    // Lógica de Falha (Roda de volta na Thread FX)
                    Platform.runLater(() -> {
                        // An empty user table combined with the login "admin" gets a setup hint;
                        // every other failure gets the generic message.
                        if (usuarioDao.listaUsuarios().isEmpty() && login.equals("admin")) {
                            showAlert("Banco de dados vazio. Cadastre o usuário 'admin' no sistema.");
                        } else {
                            showAlert("Usuário ou senha incorreto.");
                        }
                        LOGGER.log(Level.WARNING, "Login falhou para o usuário: {0}", login);
                    });
                }

            } catch (Exception e) {
                // Tratamento de erro (continua na Thread secundária)
                LOGGER.log(Level.SEVERE, "Erro durante a autenticação de login.", e);
                // The exception text is shown to the user as is.
                Platform.runLater(() -> showAlert("Erro ao conectar ou dados incorretos: " + e.getMessage()));
            } finally {

                // Runs on every path, including exceptions, so the bar is always hidden and the button
                // enabled again; this is queued after the result handler posted above.
                setProgressIndeterminate(false);
            }
        }).start(); // Inicia a Thread Secundária Simples
    }

    /**
     * Método público para realizar logoff e preparar a nova tela de login.
     */
    public void logoff() {
        // Setting the static flag makes the next successful login a user switch instead of opening
        // a second main window.
        logoff = true;
        txtlogin.clear();
        txtsenha.clear();
        this.show();
    }

    private void showAlert(String message) {
        // Alert roda na thread FX, sem necessidade de runLater
        Alert alert = new Alert(Alert.AlertType.ERROR, message, ButtonType.OK);
        // showAndWait blocks until OK is pressed; every call in this class is made from inside a
        // runLater block.
        alert.showAndWait();
    }
}
