/*
 * Shows a fixed-size window where the user picks a start date and an end date, both preset to
 * today, and passes that range to GeraRelatorioUtil.geraRelatorioCaixaGeral. The constructor
 * builds the layout through createLayout, which wires the button to confirmarPeriodo. That method
 * checks the two DatePicker values, calls the report generator, and closes the window only if
 * generation returns without throwing. Validation failures and exceptions appear as modal alerts
 * and leave the window open for another try.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.relatorios.GeraRelatorioUtil;

import java.io.InputStream;
import java.time.LocalDate;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TelaPeriodoRelatorioCaixa extends Stage {

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";

    private static final String LABEL_STYLE_DARK = "-fx-text-fill: #2D3276; -fx-font-weight: bold;";
    private static final String INPUT_STYLE_HIGHLIGHT = "-fx-background-color: #FFE600; -fx-text-fill: #2D3276; -fx-background-radius: 5; -fx-padding: 8px; -fx-min-height: 38px;";
    private static final String BUTTON_STYLE = "-fx-background-color: %s; -fx-text-fill: %s; -fx-font-weight: bold; -fx-background-radius: 8; -fx-padding: 10 25 10 25; -fx-font-size: 14px;";

    /**
     * Assigned in createLayout, which the constructor calls, so both pickers exist before the
     * button can trigger confirmarPeriodo.
     */
    private DatePicker dtInicial;  
    private DatePicker dtFinal; 
    private Button btnGerarRelatorio;
    
    /**
     * Each window builds its own generator, and confirmarPeriodo is its only user here.
     */
    private final GeraRelatorioUtil geraRelatorioUtil = new GeraRelatorioUtil();

    public TelaPeriodoRelatorioCaixa() {
        super();
        this.setTitle("Seleção de Período para Relatório");
        
        VBox mainLayout = createLayout();
        
        Scene scene = new Scene(mainLayout, 380, 240);
        this.setScene(scene);
        this.setResizable(false);
        this.centerOnScreen();
    }
         
    /**
     * Rewrites any "/imagens/" segment to "/img/" before the classpath lookup, so "/imagens/x.png"
     * loads "/img/x.png". It returns null when the resource is missing or reading fails, and the
     * Button then shows only its text.
     */
    private ImageView getImageView(String path) {
        String correctedPath = path.replace("/imagens/", "/img/");
        try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(18);
                view.setFitWidth(18);
                return view;
            }
        } catch (Exception e) {
            // Ignora
        }
        return null;
    }

    private VBox createLayout() {
        // Both pickers start on today, so pressing the button straight away sends a one-day range
        // (start equals end), which passes the isAfter check.
        dtInicial = new DatePicker(LocalDate.now()); 
        dtFinal = new DatePicker(LocalDate.now());
        dtInicial.setStyle(INPUT_STYLE_HIGHLIGHT);
        dtFinal.setStyle(INPUT_STYLE_HIGHLIGHT);
        // A MAX_VALUE preferred width together with Hgrow ALWAYS below lets each picker fill its
        // own grid column.
        dtInicial.setPrefWidth(Double.MAX_VALUE);
        dtFinal.setPrefWidth(Double.MAX_VALUE);
        
        btnGerarRelatorio = createButton("Gerar Relatório", "/img/easy_print.png", SECONDARY_COLOR, "#FFFFFF");
        // The handler runs on the JavaFX thread and the report call inside is synchronous, so the
        // window stays unresponsive until generation returns.
        btnGerarRelatorio.setOnAction(e -> confirmarPeriodo());
        btnGerarRelatorio.setPrefWidth(Double.MAX_VALUE);
        
        // --- Organização dos DatePickers com GridPane ---
        GridPane dateGrid = new GridPane();
        dateGrid.setHgap(15);
        dateGrid.setVgap(8);
        
        // The double-brace form makes an anonymous Label subclass whose instance initializer
        // applies the style.
        dateGrid.add(new Label("Data Inicial:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 0);
        dateGrid.add(new Label("Data Final:") {{ setStyle(LABEL_STYLE_DARK); }}, 1, 0);
        
        // Row 0 holds the labels and row 1 the pickers; column 0 is the start date and column 1
        // the end date.
        dateGrid.add(dtInicial, 0, 1);
        dateGrid.add(dtFinal, 1, 1);
        
        GridPane.setHgrow(dtInicial, Priority.ALWAYS);
        GridPane.setHgrow(dtFinal, Priority.ALWAYS);
        
        // --- Estrutura Principal ---
        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(20));
        mainLayout.setAlignment(Pos.TOP_CENTER);
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: " + SECONDARY_COLOR + "; -fx-border-width: 2;");
        
        mainLayout.getChildren().addAll(
            new Label("SELECIONE O PERÍODO") {{ setStyle(LABEL_STYLE_DARK + "; -fx-font-size: 18px;"); }},
            new Separator(),
            dateGrid,
            btnGerarRelatorio
        );

        return mainLayout;
    }

    /**
     * Cria um botão estilizado com ícone, texto e cores especificadas.
     */
    private Button createButton(String text, String imagePath, String bgColor, String textColor) {
        ImageView icon = getImageView(imagePath);
        Button button = new Button(text, icon);
        // BUTTON_STYLE has two %s slots, filled in order with the background colour and then the
        // text colour.
        button.setStyle(String.format(BUTTON_STYLE, bgColor, textColor));
        // Hover dims the button to 0.9 opacity and leaving restores 1.0, as the only hover
        // feedback.
        button.setOnMouseEntered(e -> button.setOpacity(0.9));
        button.setOnMouseExited(e -> button.setOpacity(1.0));
        return button;
    }

    private void confirmarPeriodo() {
        try {
            // getValue returns null when the picker holds no date, so both values are wrapped
            // before the emptiness check.
            Optional<LocalDate> dataInicial = Optional.ofNullable(dtInicial.getValue());
            Optional<LocalDate> dataFinal = Optional.ofNullable(dtFinal.getValue());

            if (dataInicial.isEmpty() || dataFinal.isEmpty()) {
                showAlert(Alert.AlertType.WARNING, "Selecione as datas inicial e final.");
                return;
            }
            
            // isAfter is strict, so equal dates pass. A start of the 10th with an end of the 9th
            // is rejected, while the 10th to the 10th is accepted.
            if (dataInicial.get().isAfter(dataFinal.get())) {
                showAlert(Alert.AlertType.WARNING, "A Data Inicial não pode ser posterior à Data Final.");
                return;
            }
            
            // If this throws, close is skipped and the catch shows the exception message.
            geraRelatorioUtil.geraRelatorioCaixaGeral(dataInicial.get(), dataFinal.get());
            
            this.close(); // Fecha a janela após gerar o relatório
            
        } catch (Exception ex) {
            // getMessage can be null, and the alert then ends in "null".
            showAlert(Alert.AlertType.ERROR, "Erro ao gerar relatório: " + ex.getMessage());
        }
    }
    
    private void showAlert(Alert.AlertType type, String message) {
        // showAndWait blocks until OK is pressed, so each message must be dismissed before the
        // window can be used again.
        new Alert(type, message, ButtonType.OK).showAndWait();
    }
}
