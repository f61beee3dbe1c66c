/*
 * Builds a non-modal, resizable 600x450 window that shows the installed version, a button to check
 * for updates with a progress spinner, and a read-only change log. The constructor sets the title
 * and icon, then createLayout assembles the node tree, which the constructor wraps in a Scene.
 * Buttons get their icons through createStyledButton, which calls getImageView. The update check
 * does no network or file work: its handler shows the spinner and disables the button, then queues
 * a Platform.runLater task that restores both and reports that nothing new was found.
 */
package com.quatenex.gdv.telas;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Tela de Gerenciamento e Exibição de Atualizações do Sistema. Segue o
 * PADRÃO DE CORES (AMARELO/AZUL) e o PADRÃO DE ÍCONES (/img/).
 */
public class TelaAtualizacoes extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaAtualizacoes.class.getName());

    // 🎨 PADRONIZAÇÃO DE CORES: Amarelo (Ação) / Azul (Base)
    private static final String PRIMARY_COLOR = "#FFE600";   // Amarelo Brilhante
    private static final String SECONDARY_COLOR = "#2D3276"; // Azul Escuro
    private static final String BACKGROUND_COLOR_LIGHT = "#F0F0F0";
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";
    private static final String BUTTON_STYLE_BASE = "-fx-background-radius: 5; -fx-font-weight: bold; -fx-padding: 10 20;";

    public TelaAtualizacoes() {
        setTitle("Atualizações do Sistema");
        getIcons().add(getAppIcon());

        VBox root = createLayout();
        Scene scene = new Scene(root, 600, 450);

        setScene(scene);
        // JavaFX accepts initModality only before the stage is first shown, so this call must stay
        // in the constructor, ahead of any show().
        initModality(Modality.NONE);
        setResizable(true);
        centerOnScreen();
    }

    /**
     * Método de Apoio para Carregar Ícones.
     */
    private ImageView getImageView(String path) {
        // Tenta carregar a imagem como InputStream
        try (InputStream is = getClass().getResourceAsStream(path)) {
            // getResourceAsStream gives null when the path is not on the classpath, so a missing
            // icon skips this block and reaches the null return instead of throwing.
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(18);
                view.setFitWidth(18);
                return view;
            }
        } catch (Exception e) {
            // Only the path fills the {0} placeholder; the caught exception itself is not passed
            // to the logger.
            LOGGER.log(Level.WARNING, "Erro ao carregar imagem: {0}", path);
        }
        return null;
    }

    /**
     * Cria um botão com ícone e estilo customizado (PADRÃO APLICADO).
     */
    private Button createStyledButton(String text, String imagePath, String bgColor, String textColor) {
        ImageView icon = getImageView(imagePath);
        // Button takes a null graphic, so when the icon is missing the button shows text only.
        Button button = new Button(text, icon);
        // BUTTON_STYLE_BASE ends with a semicolon, so the appended declarations stay separate,
        // giving for example "...-fx-padding: 10 20;-fx-background-color: #2D3276;-fx-text-fill:
        // white;".
        button.setStyle(BUTTON_STYLE_BASE
                + "-fx-background-color: " + bgColor + ";"
                + "-fx-text-fill: " + textColor + ";");
        return button;
    }

    private VBox createLayout() {
        VBox root = new VBox(20);
        root.setPadding(new Insets(20));
        root.setAlignment(Pos.TOP_CENTER);
        root.setStyle("-fx-background-color: " + BACKGROUND_COLOR_LIGHT + ";");

        // --- Cabeçalho (Versão) ---
        Label lblVersao = new Label("Versão Atual Instalada: v2.4.4 (PDV Offline)");
        lblVersao.setStyle("-fx-font-size: 14pt; -fx-font-weight: bold; -fx-text-fill: #2D3276;"); // Mantém azul para título

        Label lblStatus = new Label("Status: Não verificada recentemente.");
        lblStatus.setStyle("-fx-font-size: 12pt; -fx-text-fill: #2D3276;");

        ProgressIndicator indicator = new ProgressIndicator();
        indicator.setPrefSize(30, 30);
        indicator.setVisible(false);
        indicator.setStyle("-fx-accent: " + PRIMARY_COLOR + ";"); // Usa o Amarelo no Indicador

        // --- Ações (ÍCONES APLICADOS AQUI) ---
        // Usando o ícone 'easy_baixar.png'
        Button btnVerificar = createStyledButton("Verificar Novas Atualizações", "/img/easy_baixar.png", SECONDARY_COLOR, "white");
        btnVerificar.setOnAction(e -> {
            indicator.setVisible(true);
            lblStatus.setText("Verificando...");
            btnVerificar.setDisable(true);

            // Simulação de verificação
            Platform.runLater(() -> {
                // runLater queues this block on the same JavaFX thread that is running the click
                // handler, so it runs soon after the handler returns, and "Verificando..." and the
                // spinner are shown at most briefly before this reset.
                lblStatus.setText("Status: Nenhuma atualização nova encontrada.");
                btnVerificar.setDisable(false);
                indicator.setVisible(false);
            });
        });

        // The spinner is hidden with setVisible(false) but is still managed, so it keeps its 30x30
        // slot and the button does not move when the spinner appears.
        HBox checkArea = new HBox(10, btnVerificar, indicator);
        checkArea.setAlignment(Pos.CENTER);

        // --- Caixa de Informações ---
        VBox content = new VBox(10, lblVersao, lblStatus, checkArea);
        content.setAlignment(Pos.CENTER);
        content.setStyle("-fx-background-color: white; -fx-padding: 20; "
                + "-fx-background-radius: 8; -fx-border-color: " + PRIMARY_COLOR + "; -fx-border-width: 2;"); // Adiciona borda amarela

        // --- Histórico de Mudanças ---
        Label lblLogTitle = new Label("Log de Mudanças Recentes:");
        lblLogTitle.setStyle(LABEL_STYLE_DARK + "; -fx-font-size: 13pt;");

        TextArea logArea = new TextArea();
        logArea.setEditable(false);
        logArea.setText("v2.4.4 (15/01/2025): Primeira versão PDV Offline.\nv2.4.0 (10/12/2024): Base do sistema de gestão.");
        logArea.setWrapText(true);
        logArea.setPrefHeight(200);
        logArea.setStyle("-fx-control-inner-background: white; -fx-border-color: " + SECONDARY_COLOR + ";");

        root.getChildren().addAll(content, lblLogTitle, logArea);
        // Because the window is resizable, ALWAYS gives the log area all extra height when the
        // window grows past its initial 450 pixels.
        VBox.setVgrow(logArea, Priority.ALWAYS);

        return root;
    }

    /**
     * Carrega o ícone do sistema.
     */
    private Image getAppIcon() {
        // Image reads the whole stream in its constructor, so closing the stream when the try
        // block ends does not affect the returned image.
        try (InputStream is = getClass().getResourceAsStream("/img/easy_icon.png")) {
            if (is != null) {
                return new Image(is);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar ícone principal da janela TelaAtualizacoes.", e);
        }
        // A null result reaches the constructor when the icon resource is absent or cannot be
        // read.
        return null;
    }
}
