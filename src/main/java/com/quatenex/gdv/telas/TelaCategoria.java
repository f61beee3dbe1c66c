/*
 * Builds a window with one text field and a button for creating a category. Pressing the button
 * trims and uppercases the typed name, saves it through CategoriaDao, asks TelaCadastroProduto to
 * reload its categories and closes the window after the success alert. The layout is built once in
 * the constructor, which stores the field, button and error label in instance fields that the save
 * handler reads later. Save failures appear in alert dialogs, and an exception message containing
 * "ConstraintViolation" is reported as an existing category.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.CategoriaDao;
import com.quatenex.gdv.model.Categoria;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class TelaCategoria extends Stage {

    // --- PADRÕES DE COR E ESTILO ---
    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";
    private static final String INPUT_HIGHLIGHT_STYLE = "-fx-background-color: " + PRIMARY_COLOR + "; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; "
            + "-fx-background-radius: 5; -fx-border-radius: 5; -fx-padding: 8px 10px;";

    private TextField txtCategoria;
    private Button btnAdicionar;
    private Label lblErro;

    /**
     * With modal true the window blocks every other window of the application until it closes;
     * with false it blocks nothing. The size is 70% of the width and 80% of the height of the
     * primary screen's visual bounds, so a 1920x1040 visual area gives a 1344x832 window.
     */
    public TelaCategoria(Stage parent, boolean modal) {
        this.initOwner(parent);
        this.initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        this.setTitle("Cadastro de Categorias");

        // createLayout must run before the Scene is built, because it assigns txtCategoria and
        // lblErro, which adicionarCategoria reads.
        VBox mainLayout = createLayout();

        Scene scene = new Scene(mainLayout);
        this.setScene(scene);

        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        double width = screenBounds.getWidth() * 0.70;
        double height = screenBounds.getHeight() * 0.80;

        this.setWidth(width);
        this.setHeight(height);
        this.centerOnScreen();
    }

    /**
     * The no-argument form opens with no owner window and as application-modal.
     */
    public TelaCategoria() {
        this(null, true);
    }

    // --- Métodos Utilitários de UI ---
    private ImageView getImageView(String path) {
        // Paths under /imagens/ are rewritten to /img/, so "/imagens/x.png" loads "/img/x.png";
        // any other path passes unchanged.
        String correctedPath = path.replace("/imagens/", "/img/");

        // try-with-resources closes the stream once Image has read it. A missing resource gives a
        // null stream, and the method then returns null, as it also does when loading throws.
        try (java.io.InputStream is = this.getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(16);
                view.setFitWidth(16);
                return view;
            }
        } catch (Exception e) {
            // Usamos um log simples para depuração, mas sem printStackTrace
            System.err.println("Erro ao carregar imagem: " + correctedPath);
        }
        return null;
    }

    private Button createStyledButton(String text, String imagePath, String bgColor, String textColor) {
        ImageView icon = getImageView(imagePath);
        // A null icon from getImageView gives a button with text only.
        Button button = new Button(text, icon);
        button.setStyle(
                "-fx-background-color: " + bgColor + ";"
                + "-fx-text-fill: " + textColor + ";"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 13px;"
                + "-fx-background-radius: 5;"
                + "-fx-padding: 8 15 8 15;"
        );
        button.setMinHeight(35);
        // Hovering lowers the opacity to 0.9, and leaving restores it to 1.0.
        button.setOnMouseEntered(e -> button.setOpacity(0.9));
        button.setOnMouseExited(e -> button.setOpacity(1.0));
        return button;
    }

    // --- Criação do Layout ---
    private VBox createLayout() {
        // --- Seção Entrada de Dados ---
        txtCategoria = new TextField();
        txtCategoria.setPromptText("Ex: ELETRÔNICOS, BEBIDAS");

        txtCategoria.setStyle(INPUT_HIGHLIGHT_STYLE);
        txtCategoria.setMinHeight(35);

        // --- Botões Inferiores ---
        btnAdicionar = createStyledButton("Adicionar Categoria", "/img/easy_mais.png", SECONDARY_COLOR, BACKGROUND_COLOR);
        btnAdicionar.setOnAction(e -> adicionarCategoria());

        lblErro = new Label(); // Para mensagens de erro
        lblErro.setStyle("-fx-text-fill: #FF5555;");

        HBox bottomBox = new HBox(15);
        bottomBox.getChildren().addAll(lblErro, btnAdicionar);
        // Hgrow ALWAYS lets the error label take the spare width, which keeps the button at the
        // right edge.
        HBox.setHgrow(lblErro, Priority.ALWAYS);
        bottomBox.setAlignment(Pos.CENTER_RIGHT);

        // --- Layout Principal ---
        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(20));
        mainLayout.setAlignment(Pos.TOP_LEFT);
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: " + SECONDARY_COLOR + "; -fx-border-width: 1;");

        // Título da seção
        mainLayout.getChildren().addAll(
                new Label("CRIAR NOVA CATEGORIA") {

                    {
                        setStyle(LABEL_STYLE_DARK);
                        setFont(javafx.scene.text.Font.font("System", javafx.scene.text.FontWeight.BOLD, 14));
                    }
                },
                txtCategoria,
                bottomBox
        );

        return mainLayout;
    }

    // --- Lógica de Negócio ---
    private void adicionarCategoria() {

        try {
            // trim makes input of spaces only count as empty, so it triggers the warning instead
            // of a save.
            String nome = txtCategoria.getText().trim();
            if (nome.isEmpty()) {
                new Alert(Alert.AlertType.WARNING, "Informe uma categoria.", ButtonType.OK).showAndWait();
                return;
            }
            // Uppercasing makes "bebidas" and "Bebidas" produce the same stored name, "BEBIDAS".
            Categoria c = new Categoria(nome.toUpperCase());

            CategoriaDao dao = new CategoriaDao();
            dao.salvaCategoria(c);

            // Tenta atualizar a lista de categorias na tela principal, se ela estiver aberta
            try {
                // This static call refreshes the product screen's category list. Any Exception or
                // NoClassDefFoundError it raises is swallowed, so the save is still reported as a
                // success.
                TelaCadastroProduto.setaCategorias();
            } catch (NoClassDefFoundError | Exception ignored) {
            }

            new Alert(Alert.AlertType.INFORMATION, "Categoria adicionada com sucesso.", ButtonType.OK).showAndWait();
            // showAndWait blocks, so the window closes only after the user dismisses the success
            // alert.
            this.close();

        } catch (Exception ex) {
            // A duplicate is recognised only by the text "ConstraintViolation" in the exception
            // message. Every other failure, including one with a null message, shows the generic
            // error with the message appended, which prints "null" when there is no message.
            if (ex.getMessage() != null && ex.getMessage().contains("ConstraintViolation")) {
                new Alert(Alert.AlertType.ERROR, "Esta categoria já existe.", ButtonType.OK).showAndWait();
            } else {
                new Alert(Alert.AlertType.ERROR, "Erro ao salvar categoria: " + ex.getMessage(), ButtonType.OK).showAndWait();
            }
        }
    }
}
