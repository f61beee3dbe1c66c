package com.quatenex.gdv.telas;

import com.quatenex.gdv.utilitarios.HibernateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Classe responsável pelas funcionalidades de Backup e Restauração do Banco de Dados.
 *
 * <p>Esta implementação é hard coded para o banco de dados HSQLDB, utilizando queries
 * nativas e a leitura direta do arquivo tar.gz (o formato do BACKUP do HSQLDB) para restauração.
 * A interface gráfica é construída dinamicamente com JavaFX.</p>
 */
public class TelaBackupRestore extends Stage {

    /** Logger: Usa o nome qualificado da classe. */
    private static final Logger LOGGER = Logger.getLogger(TelaBackupRestore.class.getName());
    
    private static final String PRIMARY_COLOR = "#FFE600"; // Amarelo Neon
    private static final String SECONDARY_COLOR = "#2D3276"; // Azul Escuro
    private static final String BACKGROUND_COLOR = "#FFFFFF"; // Branco
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";
    private static final String BUTTON_STYLE = "-fx-background-radius: 5; -fx-padding: 8 15 8 15; -fx-font-weight: bold;";
    private static final String INPUT_STYLE_WHITE = "-fx-background-color: white; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 8px 10px; -fx-border-color: #CCCCCC;";

    // Componentes da UI
    private ComboBox<File> unidades;
    private TextField nomeBackup;

    // Constantes
    private final String BACKUP_DEFAULT_NAME = "gdvDatabackup";
    /**
     * This is resolved against the working directory when the window is created. For example,
     * "/opt/app" gives "/opt/app/gdv/HSQLDB". Both backup and restore show or use this path.
     */
    private final String HSQLDB_DIR = System.getProperty("user.dir") + File.separator + "gdv" + File.separator + "HSQLDB";
    private final String HSQLDB_DATA_PREFIX = "gdvData";

    /**
     * Construtor da tela.
     */
    public TelaBackupRestore() {
        // Build the scene before sizing so that setWidth and setHeight apply to a window that
        // already has content.
        initComponents();
        setTitle("Backup / Restore do Banco de Dados");

        // Definir tamanho da tela para 70% da largura e 80% da altura da tela principal
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        // Size the window from the visible area of the primary screen. For example, 1920x1040
        // gives 1344x832.
        double width = screenBounds.getWidth() * 0.7;
        double height = screenBounds.getHeight() * 0.8;
        setWidth(width);
        setHeight(height);
        centerOnScreen();
        setResizable(false);
    }

    /**
     * Inicializa os componentes e configura o Layout com TabPane.
     */
    private void initComponents() {
        // Adiciona ícone à janela
        try (InputStream is = getClass().getResourceAsStream("/img/easy_icon.png")) {
            // A missing icon resource leaves the window with its default icon.
            if (is != null) {
                getIcons().add(new Image(is));
            }
        } catch (Exception e) {
            // Usa o logger estático
            LOGGER.log(Level.WARNING, "Erro ao carregar ícone da janela.", e);
        }

        // --- TABPANE ---
        TabPane tabPane = new TabPane();
        // The two tabs are fixed and cannot be closed by the user.
        tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        tabPane.setStyle("-fx-tab-base: " + SECONDARY_COLOR + "; -fx-tab-text-base: white; -fx-font-weight: bold;");

        // Aba 1: Backup
        Tab backupTab = createBackupTab();

        // Aba 2: Restauração
        Tab restoreTab = createRestoreTab();

        tabPane.getTabs().addAll(backupTab, restoreTab);

        Scene scene = new Scene(tabPane);
        setScene(scene);
    }

    /** Cria a aba de Backup. */
    private Tab createBackupTab() {
        Tab tab = new Tab("Backup");

        // Inicializar ComboBox de Unidades
        unidades = new ComboBox<>();
        unidades.setItems(FXCollections.observableArrayList(unidadeDisponiveis()));
        unidades.setPrefWidth(295);
        unidades.setStyle(INPUT_STYLE_WHITE); // Estilo branco

        // Preselect a root only when one exists. With an empty list the selection stays null, and
        // the backup action reports it.
        if (!unidades.getItems().isEmpty()) {
            unidades.getSelectionModel().selectFirst();
        }

        nomeBackup = new TextField(BACKUP_DEFAULT_NAME);
        nomeBackup.setEditable(true);
        nomeBackup.setStyle(INPUT_STYLE_WHITE); // Estilo branco

        Button btnBackup = createButton("Efetuar Backup", "/img/easy_check.png", PRIMARY_COLOR, SECONDARY_COLOR);
        btnBackup.setOnAction(e -> btnBackupActionPerformed());

        // Contêiner HBox para direcionar o botão à direita
        HBox buttonContainer = new HBox(btnBackup);
        buttonContainer.setAlignment(Pos.CENTER_RIGHT);
        buttonContainer.setPadding(new Insets(10, 0, 0, 0)); // Apenas margem superior

        VBox layout = new VBox(15);
        layout.setPadding(new Insets(20));
        layout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        layout.getChildren().addAll(
                new Label("Selecione a Unidade de Destino:") {{ setStyle(LABEL_STYLE_DARK); }},
                unidades,
                new Label("Nome do Arquivo de Backup (.tar.gz):") {{ setStyle(LABEL_STYLE_DARK); }},
                nomeBackup,
                buttonContainer
        );

        tab.setContent(layout);
        tab.setGraphic(getImageView("/img/easy_backup.png"));

        return tab;
    }

    /** Cria a aba de Restauração. */
    private Tab createRestoreTab() {
        Tab tab = new Tab("Restaurar");

        Label instructionLabel = new Label("Selecione o arquivo de backup (.tar.gz) para restaurar os dados.");
        instructionLabel.setStyle(LABEL_STYLE_DARK + "-fx-font-size: 13px;");

        Label pathLabel = new Label("ATENÇÃO: A restauração SOBRESCREVERÁ os dados em:\n" + HSQLDB_DIR);
        pathLabel.setStyle(LABEL_STYLE_DARK + "-fx-font-size: 11px; -fx-text-fill: #FF5555;");

        Button btnRestore = createButton("Restaurar Agora", "/img/easy_restaurar.png", SECONDARY_COLOR, PRIMARY_COLOR);
        btnRestore.setOnAction(e -> btnRestoreActionPerformed());

        VBox layout = new VBox(20);
        layout.setPadding(new Insets(20));
        layout.setAlignment(Pos.CENTER);
        layout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        layout.getChildren().addAll(instructionLabel, pathLabel, btnRestore);

        tab.setContent(layout);
        tab.setGraphic(getImageView("/img/easy_restaurar.png"));

        return tab;
    }

    /** Cria um botão com estilo padronizado e ícone. */
    private Button createButton(String text, String imagePath, String bgColor, String textColor) {
        ImageView icon = getImageView(imagePath);
        Button button = new Button(text, icon);
        button.setStyle(BUTTON_STYLE + String.format("-fx-background-color: %s; -fx-text-fill: %s;", bgColor, textColor));

        // Slightly dim the button on hover as visual feedback, and restore full opacity when the
        // mouse leaves.
        button.setOnMouseEntered(e -> button.setOpacity(0.9));
        button.setOnMouseExited(e -> button.setOpacity(1.0));

        return button;
    }

    /** Carrega um ImageView 16x16 a partir de um recurso; retorna null se o recurso não existir. */
    private ImageView getImageView(String imagePath) {
        try (InputStream is = getClass().getResourceAsStream(imagePath)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(16);
                view.setFitWidth(16);
                return view;
            }
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar recurso de imagem: " + imagePath, e);
        }
        // A missing resource yields null. Button and Tab then show text without an icon.
        return null;
    }

    /**
     * Retorna uma lista de unidades (drives) disponíveis no sistema de arquivos.
     * No SO Windows, esta função retorna as letras de drive (A:\, C:\, etc.).
     *
     * @return Lista de objetos File representando as raízes do sistema de arquivos.
     */
    private List<File> unidadeDisponiveis() {
        File[] roots = File.listRoots();
        // An empty list leaves the combo box empty instead of failing on null.
        if (roots == null) {
            return Collections.emptyList();
        }

        // Converte o array para um Stream, filtra e coleta em uma lista
        return Arrays.stream(roots)
                .filter(File::exists) // Garante que a unidade esteja acessível
                .collect(Collectors.toList());
    }

    /**
     * Ação do botão "Efetuar Backup".
     */
    private void btnBackupActionPerformed() {

        File selectedUnit = unidades.getSelectionModel().getSelectedItem();
        if (selectedUnit == null) {
            new Alert(Alert.AlertType.ERROR, "Selecione uma unidade para o backup.", ButtonType.OK).showAndWait();
            return;
        }

        // Add a separator only when the root lacks one. "C:\" already ends with one, which gives
        // "C:\gdvBackup\".
        String targetDirectory = selectedUnit.getAbsolutePath() + (selectedUnit.getAbsolutePath().endsWith(File.separator) ? "" : File.separator) + "gdvBackup" + File.separator;
        // Keep only letters, digits, hyphen and underscore. For example, "meu backup.v2" becomes
        // "meubackupv2.tar.gz", and a name with nothing left becomes just ".tar.gz". HSQLDB writes a
        // gzip-compressed tar for this suffix.
        String backupFileName = nomeBackup.getText().replaceAll("[^a-zA-Z0-9\\-_]", "") + ".tar.gz";
        String backupPath = targetDirectory + backupFileName;

        // Query HSQLDB para backup tar.gz
        String sqlBackupPath = backupPath.replace(File.separator, "/");
        // With BLOCKING, HSQLDB holds other database access until the backup file is complete.
        String sql = "BACKUP DATABASE TO '" + sqlBackupPath + "' BLOCKING";

        try {
            // Garante que o diretório de destino exista
            Files.createDirectories(new File(targetDirectory).toPath());

            // Execução do backup via Hibernate Session
            try (Session session = HibernateUtil.getHibernateSessionFactory().openSession()) {
                Transaction transaction = session.beginTransaction();
                // An exception here skips the commit and the success message and is reported by
                // the catch below.
                session.createNativeQuery(sql).executeUpdate();
                transaction.commit();

                LOGGER.log(Level.INFO, "Backup efetuado com sucesso em: {0}", backupPath);
                new Alert(Alert.AlertType.INFORMATION, "Backup efetuado com sucesso em: " + backupPath, ButtonType.OK).showAndWait();
            }

        } catch (Exception e) {
            String errorMsg = "Erro ao efetuar o backup. Verifique se o caminho de destino existe e se o banco de dados está online. Detalhes: " + e.getMessage();
            LOGGER.log(Level.SEVERE, errorMsg, e);
            new Alert(Alert.AlertType.ERROR, errorMsg, ButtonType.OK).showAndWait();
        }
    }

    /**
     * Lógica de Restauração.
     */
    private void btnRestoreActionPerformed() {

        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Selecionar Arquivo de Restauração");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Arquivos de Backup", "*.tar.gz")
        );
        File file = fileChooser.showOpenDialog(this);

        if (file == null) {
            return;
        }
        restaurar(file);
    }

    /**
     * Restaura o arquivo de backup informado, depois de pedir confirmação.
     */
    void restaurar(File file) {

        // CONFIRMAÇÃO OBRIGATÓRIA
        Alert confirm = new Alert(Alert.AlertType.CONFIRMATION,
                "ATENÇÃO: A restauração irá apagar os dados atuais e substituí-los pelo conteúdo de "
                        + file.getName() + ".\nTem certeza que deseja continuar?",
                ButtonType.YES, ButtonType.NO);

        // Closing the dialog without choosing is treated the same as answering NO.
        if (confirm.showAndWait().orElse(ButtonType.NO) == ButtonType.NO) {
            return;
        }

        try {
            // PASSO 1: FECHAR CONEXÃO ATIVA E LIBERAR LOCKS
            HibernateUtil.close();

            // PASSO 2: PREPARAR O DIRETÓRIO DE DESTINO
            Path targetPath = Paths.get(HSQLDB_DIR);
            Files.createDirectories(targetPath);
            // Files written from the archive; the other files of the folder are erased after it.
            List<Path> restaurados = new ArrayList<>();

            // PASSO 3: EXECUTAR A LÓGICA DE RESTAURAÇÃO TAR.GZ (SOBRESCREVENDO)
            try (FileInputStream fis = new FileInputStream(file);
                 TarArchiveInputStream zis = new TarArchiveInputStream(new GzipCompressorInputStream(fis))) {

                TarArchiveEntry entry = zis.getNextEntry();
                byte[] buffer = new byte[1024];

                while (entry != null) {
                    File newFile = new File(targetPath.toFile(), entry.getName());

                    // Stop the whole restore if an entry's normalized path falls outside
                    // HSQLDB_DIR, such as "../x". Files written from earlier entries stay on disk.
                    if (!newFile.toPath().normalize().startsWith(targetPath)) {
                        throw new IOException("Entrada de arquivo fora do diretório de destino: " + entry.getName());
                    }

                    if (entry.isDirectory()) {
                        newFile.mkdirs();
                    } else {
                        // Archives may list files without separate directory entries, so create
                        // the parent of each file.
                        Files.createDirectories(newFile.getParentFile().toPath());

                        // An existing file with the same name is truncated and replaced.
                        try (FileOutputStream fos = new FileOutputStream(newFile)) {
                            int len;
                            // read returns -1 at the end of the current entry, so only this
                            // entry's bytes are copied.
                            while ((len = zis.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                        }
                    }
                    restaurados.add(newFile.toPath().normalize());
                    entry = zis.getNextEntry();
                }
            }

            // Erase the current files the backup did not bring (such as an old transaction log),
            // so that none is read together with the restored data.
            for (File atual : targetPath.toFile().listFiles()) {
                if (atual.isFile() && !restaurados.contains(atual.toPath().normalize())) {
                    Files.delete(atual.toPath());
                }
            }

            // The application is closed after restoring, so the data is reloaded on the next
            // start.
            new Alert(Alert.AlertType.INFORMATION, "Restauração concluída para: " + HSQLDB_DIR + "\nO sistema será reiniciado no próximo login.", ButtonType.OK).showAndWait();

            // Encerra a aplicação por completo
            Platform.exit();

        } catch (FileNotFoundException e) {
            new Alert(Alert.AlertType.ERROR, "Arquivo de backup não encontrado.", ButtonType.OK).showAndWait();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Erro de I/O durante a restauração.", e);
            new Alert(Alert.AlertType.ERROR, "Erro de I/O durante a restauração: " + e.getMessage(), ButtonType.OK).showAndWait();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro inesperado na restauração.", e);
            new Alert(Alert.AlertType.ERROR, "Erro inesperado na restauração: " + e.getMessage(), ButtonType.OK).showAndWait();
        }
    }
}
