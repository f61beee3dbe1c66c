package com.quatenex.gdv;

import com.quatenex.gdv.controller.CaixaDao;
import com.quatenex.gdv.controller.UsuarioDao;
import com.quatenex.gdv.model.Caixa;
import com.quatenex.gdv.model.Usuario;
import com.quatenex.gdv.telas.TelaLogin;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Tela de abertura (Splash Screen) da aplicação.
 *
 * <p>Esta classe é responsável por exibir uma tela de carregamento inicial,
 * inicializar dados essenciais (como usuário e caixa padrão) em uma thread separada
 * e, por fim, carregar a tela de login principal.</p>
 *
 * <p><b>Importante:</b> Esta classe é a porta de entrada da aplicação e utiliza
 * um {@link ServerSocket} para garantir que apenas uma instância da aplicação
 * possa ser executada por vez.</p>
 */
public class Splash extends Application {

    private static final Logger LOGGER = Logger.getLogger(Splash.class.getName());
    /**
     * The splash image is expected to match this 760x428 size.
     */
    private static final int SPLASH_WIDTH = 760;
    private static final int SPLASH_HEIGHT = 428;
    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String BACKGROUND_COLOR = "#FFFFFF";

    /**
     * Stays open for the whole process; holding the port is what blocks a second instance.
     */
    private static ServerSocket singleInstanceSocket;
    /**
     * A second process binding the same port gets BindException in main.
     */
    private static final int SINGLE_INSTANCE_PORT = 2216;

    private Stage primaryStage;

    /**
     * Inicia a tela de abertura, exibe os componentes visuais e inicia a
     * inicialização de dados em uma thread de background.
     *
     * @param stage O palco principal do JavaFX fornecido pela plataforma.
     */
    @Override
    public void start(Stage stage) {
        this.primaryStage = stage;
        stage.initStyle(StageStyle.UNDECORATED);

        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        // Centers on the primary screen, e.g. a 1920-wide screen gives x = (1920 - 760) / 2 = 580.
        stage.setX((screenBounds.getWidth() - SPLASH_WIDTH) / 2);
        stage.setY((screenBounds.getHeight() - SPLASH_HEIGHT) / 2);

        BorderPane content = new BorderPane();
        content.setPrefSize(SPLASH_WIDTH, SPLASH_HEIGHT);
        content.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        // The image must be on the classpath at /img/splash.png.
        ImageView splashImage = new ImageView(new Image(getClass().getResourceAsStream("/img/splash.png")));
        content.setCenter(splashImage);

        ProgressBar progress = new ProgressBar();
        progress.setPrefWidth(SPLASH_WIDTH);
        // The bar is indeterminate, since seeding reports no progress.
        progress.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
        progress.setStyle("-fx-accent: " + PRIMARY_COLOR + ";");
        BorderPane.setMargin(progress, new Insets(0, 0, 5, 0));
        content.setBottom(progress);

        Scene scene = new Scene(content, SPLASH_WIDTH, SPLASH_HEIGHT);
        stage.setScene(scene);
        stage.show();

        // Database seeding blocks, so it runs off the FX thread to keep the splash painting.
        new Thread(this::initializeDataAndLoadMainApp, "SplashInitializer").start();

        // hide() at the end of loading does not fire this handler, so the port stays bound while
        // the login screen is open.
        stage.setOnCloseRequest(e -> closeSingleInstanceSocket());
    }

    /**
     * Tarefa executada em uma thread de background para inicializar dados padrão
     * (usuário admin, caixa) e exibir um atraso para a UI não ficar abrupta.
     * Após a conclusão, agenda a abertura da tela de login na thread da UI.
     */
    private void initializeDataAndLoadMainApp() {
        try {
            LOGGER.log(Level.INFO, "Iniciando inicialização de dados (Splash).");

            UsuarioDao usuarioDao = new UsuarioDao();
            // Seeds the admin user only when no user exists, so later starts never duplicate it.
            if (usuarioDao.listaUsuarios().isEmpty()) {
                usuarioDao.salvaUser(new Usuario("Administrador", "admin", "admin", null));
                LOGGER.log(Level.INFO, "Usuário padrão 'admin' criado.");
            }

            CaixaDao caixaDao = new CaixaDao();
            // Same once-only rule for the register: a closed MASTER-CX with zero values, opened
            // and closed today.
            if (caixaDao.listaCaixa().isEmpty()) {
                LocalDate today = LocalDate.now();
                Caixa c = new Caixa();
                c.setDescr("MASTER-CX");
                c.setStatus("FECHADO");
                c.setValorAbertura(BigDecimal.ZERO);
                c.setValorFechamento(BigDecimal.ZERO);
                c.setDtabertura(today);
                c.setDtfechamento(today);
                caixaDao.salvaCaixa(c);
                LOGGER.log(Level.INFO, "Caixa padrão 'MASTER-CX' criado.");
            }

            // Runs after seeding, so the splash shows for seeding time plus two seconds.
            Thread.sleep(2000); // Exibe a splash por no mínimo 2 segundos.

        } catch (InterruptedException e) {
            LOGGER.log(Level.WARNING, "Splash initialization interrupted.", e);
            // Restores the interrupt flag; with no return, the login screen still opens.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro crítico durante a inicialização do Splash/Dados.", e);
            // Alerts and exit must run on the FX thread. The message reads "null" when the
            // exception has no message.
            Platform.runLater(() -> showAlertAndExit("Erro crítico ao inicializar dados: " + e.getMessage()));
            // Skips opening the login screen after a failed seed.
            return;
        }
        
        Platform.runLater(() -> {
            primaryStage.hide();
            new TelaLogin().show();
        });
    }

    /**
     * Exibe um alerta de erro crítico e encerra a aplicação.
     *
     * @param message A mensagem a ser exibida no alerta.
     */
    private void showAlertAndExit(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR, message, ButtonType.OK);
        alert.showAndWait();
        // A failed start ends the process with a non-zero status.
        System.exit(1);
    }

    /**
     * Fecha o socket que garante a instância única da aplicação.
     * Este método é chamado no evento de fechar a janela principal.
     */
    private static void closeSingleInstanceSocket() {
        // Null when started without main; the guard also makes repeated calls harmless.
        if (singleInstanceSocket != null && !singleInstanceSocket.isClosed()) {
            try {
                singleInstanceSocket.close();
                LOGGER.log(Level.INFO, "Socket de instância única fechado.");
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Erro ao fechar o socket de instância única.", e);
            }
        }
    }

    /**
     * Método principal que inicia a aplicação. Garante que apenas uma instância
     * seja executada.
     *
     * @param args Argumentos de linha de comando.
     */
    public static void main(String[] args) {
        try {
            // Binds before launch so a second instance fails before any window is built. launch
            // blocks until the FX application exits.
            singleInstanceSocket = new ServerSocket(SINGLE_INSTANCE_PORT);
            LOGGER.log(Level.INFO, "Porta {0} alocada para instância única.", SINGLE_INSTANCE_PORT);
            launch(args);
        } catch (BindException e) {
            LOGGER.log(Level.SEVERE, "A aplicação já está em execução (Porta {0} em uso).", SINGLE_INSTANCE_PORT);
            // The toolkit is not running in this copy yet: start it, queue the alert so it is drawn
            // once the toolkit is up, then exit with 1.
            Platform.startup(() -> Platform.runLater(() -> {
                new Alert(Alert.AlertType.ERROR, "A aplicação já está em execução!", ButtonType.OK).showAndWait();
                System.exit(1);
            }));
        } catch (IOException e) {
            // Any other bind failure exits with status 1 and only logs.
            LOGGER.log(Level.SEVERE, "Erro de I/O ao iniciar a aplicação no Splash: {0}", e.getMessage());
            System.exit(1);
        }
    }
}
