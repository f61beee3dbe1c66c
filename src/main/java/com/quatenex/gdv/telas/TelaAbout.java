package com.quatenex.gdv.telas;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Tela "Sobre" do Sistema, com a exibição da imagem e informações de versão.
 * PADRONIZADA com o esquema de cores (Amarelo/Azul).
 */
public class TelaAbout extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaAbout.class.getName());

    // ESQUEMA DE CORES PADRONIZADO (Amarelo/Azul)
    private static final String PRIMARY_COLOR = "#FFE600";   // Amarelo - Ação / Destaque
    private static final String SECONDARY_COLOR = "#2D3276"; // Azul - Confiança / Base / Títulos
    private static final String BACKGROUND_COLOR = "#FFFFFF"; // Fundo da tela

    private ImageView imageView; // ImageView para exibir a splash
    private TextArea textArea;   // Para exibir as informações de versão
    private Button fecharButton;

    /**
     * Construtor principal da Tela Sobre.
     *
     * @param parent A janela pai (Owner).
     * @param modal Define se a janela deve bloquear interações com a janela pai.
     */
    public TelaAbout(Stage parent, boolean modal) {
        // 1. Configurações de Janela JavaFX
        initOwner(parent);
        // JavaFX only accepts the owner and modality before the stage is first shown, so they must
        // stay at the start of the constructor.
        initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        setTitle("Sobre o Sistema");

        // Define o ícone principal (usando o mesmo ícone do sistema para consistência)
        Image appIcon = getAppIcon();
        // The window still opens without an icon when the resource is missing or fails to load.
        if (appIcon != null) {
            getIcons().add(appIcon);
        }

        // 2. Cria o layout da tela (VBox)
        VBox mainLayout = createLayout();

        // 3. Define a Cena
        Scene scene = new Scene(mainLayout);
        setScene(scene);

        // 4. Configurações de exibição
        setResizable(false); // Geralmente desativado no "Sobre"
        // sizeToScene and centerOnScreen run after setScene, so the window is centered using its
        // final size.
        sizeToScene();
        centerOnScreen(); // Centraliza a janela
    }

    /**
     * Construtor padrão sem parâmetros.
     */
    public TelaAbout() {
        // The default is no owner and APPLICATION_MODAL, so every other application window is
        // blocked until this one closes.
        this(null, true); // Chama o construtor principal sem owner e modal
    }

    /**
     * Cria o layout principal da tela Sobre (Aparência JavaFX PADRONIZADA).
     *
     * @return O VBox principal.
     */
    private VBox createLayout() {
        // --- Componentes ---

        // 1. ImageView para a Splash Screen
        imageView = new ImageView();

        // Caminho da imagem de splash
        String correctedPath = "/img/splash.png";

        // A leading slash makes this an absolute classpath path. A missing resource returns null
        // here rather than throwing.
        try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                // Image(InputStream) reads the stream while it is constructed, so
                // try-with-resources can close it right afterwards.
                imageView.setImage(new Image(is));
                // With preserveRatio set, the height follows the width. A 600x400 image is shown
                // at 300x200.
                imageView.setFitWidth(300); // Define uma largura fixa ou ajustável
                imageView.setPreserveRatio(true);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar imagem de splash para TelaAbout.", e);
        }

        // Se a imagem não carregar, a ImageView fica vazia

        // 2. TextArea para as Informações de Versão
        textArea = new TextArea();
        // The text area is read-only, so this is the only content it ever shows.
        textArea.setText("VendaRapida | PDV OFFLine 2.4.4\nDesenvolvido para gestão de pontos de venda off-line.\nVersão de Produção 2025.\nVisite: vendarapida.example");
        textArea.setWrapText(true);
        textArea.setEditable(false);
        textArea.setPrefHeight(120); // Altura ajustada

        // ⭐️ PADRONIZAÇÃO DE COR APLICADA AO TEXTO E FUNDO ⭐️
        textArea.setStyle("-fx-font-size: 13px; "
                + "-fx-control-inner-background: " + PRIMARY_COLOR + "; " // Amarelo de Destaque de Fundo
                + "-fx-text-fill: " + SECONDARY_COLOR + "; " // Azul de Texto
                + "-fx-font-weight: bold; "
                + "-fx-background-radius: 5; "
                + "-fx-border-radius: 5; "
                + "-fx-padding: 10;");

        // 3. Botão Fechar (Ação de Sair PADRONIZADA)
        fecharButton = createStyledButton("Fechar", "/img/easy_fechar_janela.png", SECONDARY_COLOR, "white");
        // The button only closes this stage. The owner window stays open.
        fecharButton.setOnAction(e -> fecharButtonAction());

        // 4. Container de Botões
        HBox buttonBox = new HBox(fecharButton);
        buttonBox.setAlignment(Pos.CENTER_RIGHT);

        // 5. Título
        Label headerTitle = new Label("SOBRE O SISTEMA");
        // ⭐️ PADRONIZAÇÃO DE COR APLICADA AO TÍTULO ⭐️
        headerTitle.setStyle("-fx-font-size: 20px; "
                + "-fx-font-weight: bold; "
                + "-fx-text-fill: " + SECONDARY_COLOR + ";"); // Azul Escuro para contraste com o fundo

        // 6. Layout Principal (VBox)
        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(20));
        mainLayout.setAlignment(Pos.CENTER);
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        // Adiciona o título no topo, seguido dos demais componentes
        mainLayout.getChildren().addAll(headerTitle, new Separator(), imageView, textArea, buttonBox);

        return mainLayout;
    }

    // -----------------------------------------------------------
    // --- Métodos de Utilidade Padronizados ---
    // -----------------------------------------------------------
    /**
     * Cria um botão com ícone e estilo customizado (Padronizado).
     */
    private Button createStyledButton(String text, String imagePath, String bgColor, String textColor) {
        // The icon may be null. The button then shows its text only.
        ImageView icon = getImageView(imagePath);
        Button button = new Button(text, icon);
        button.setStyle(
                "-fx-background-color: " + bgColor + ";"
                + "-fx-text-fill: " + textColor + ";"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 13px;"
                + "-fx-background-radius: 5;"
                + "-fx-padding: 8 15 8 15;"
        );
        // Opacity is reset on exit, so the hover effect leaves no lasting change.
        button.setOnMouseEntered(e -> button.setOpacity(0.9));
        button.setOnMouseExited(e -> button.setOpacity(1.0));
        return button;
    }

    /**
     * Carrega e configura um ImageView para ícones de botões, usando o caminho
     * correto.
     */
    private ImageView getImageView(String path) {
        // Substitui /imagens/ por /img/ para encontrar o arquivo
        String correctedPath = path.replace("/imagens/", "/img/");

        // Paths that already use "/img/", like the one above, pass through the replace unchanged.
        try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(16);
                view.setFitWidth(16);
                return view;
            }
        } catch (Exception e) {
            // Ignora o erro de I/O
        }
        // Callers get null, not an exception, when the icon cannot be found or loaded.
        return null;
    }

    /**
     * Carrega o ícone do sistema.
     */
    private Image getAppIcon() {
        try (InputStream is = getClass().getResourceAsStream("/img/easy_icon.png")) {
            if (is != null) {
                return new Image(is);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar ícone principal da janela TelaAbout.", e);
        }
        return null;
    }

    // -----------------------------------------------------------
    // --- Métodos de Ação ---
    // -----------------------------------------------------------
    private void fecharButtonAction() {
        close();
    }
}
