/*
 * Dialog that reads a payment amount, saves it as a Pagamento linked to a Crediario, refreshes the
 * parent detail screen and closes. The caller must set crediarioID with setCrediarioID before the
 * user presses Receber, because receberPagamento parses that id as a long to load the Crediario
 * through CrediarioDao. The amount field is rewritten on each focus change: a plain "123,45" while
 * editing and currency form when focus leaves. parseMonetaryValue reads both forms and turns blank
 * or unreadable text into zero, which receberPagamento rejects. After a successful save the parent
 * TelaDetalheCrediario is refreshed, if one was given, before the success alert.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.CrediarioDao;
import com.quatenex.gdv.controller.PagamentosDao;
import com.quatenex.gdv.model.Crediario;
import com.quatenex.gdv.model.Pagamento;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class TelaReceberValorCrediario extends Stage {
    
    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    
    private static final String INPUT_HIGHLIGHT_STYLE = "-fx-background-color: #FFE600; -fx-text-fill: #2D3276; -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 10px 10px; -fx-font-size: 16px;";
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: #2D3276; -fx-font-weight: bold; -fx-font-size: 14px;";
    private static final String BUTTON_STYLE = "-fx-background-radius: 5; -fx-padding: 8 15 8 15; -fx-font-weight: bold;";

    /**
     * Null until setCrediarioID is called. If it is still null when receberPagamento runs,
     * Long.parseLong throws NumberFormatException and the "invalid ID" alert is shown.
     */
    private String crediarioID;
    /**
     * Null when the two-argument constructor is used. receberPagamento then skips the parent
     * refresh and only prints to stderr.
     */
    private final TelaDetalheCrediario telaDetalheCrediario;
    private final CrediarioDao crediarioDao = new CrediarioDao();
    private final PagamentosDao pagamentosDao = new PagamentosDao();
    
    private TextField txtvalor;
    private Button btnReceber;

    /**
     * Used both to parse text that carries the currency symbol and to format the value when the
     * field loses focus.
     */
    private static final NumberFormat CURRENCY_FORMATTER = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
    private static final DecimalFormat MONETARY_PARSER;

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));
        // Uses pt-BR symbols, so ',' is the decimal separator and '.' the grouping separator. It
        // parses text without the currency symbol, e.g. "1.234,56" gives 1234.56.
        MONETARY_PARSER = new DecimalFormat("###,##0.00", symbols);
    }
    
    public TelaReceberValorCrediario(Stage parent, boolean modal, TelaDetalheCrediario telaDetalheCrediario) {
        super();
        // initOwner and initModality must both run before the stage is first shown, which is why
        // they come first in the constructor.
        this.initOwner(parent);
        this.initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        this.setTitle("Receber Pagamento de Crediário");
        
        this.telaDetalheCrediario = telaDetalheCrediario;

        VBox mainLayout = createLayout();

        Scene scene = new Scene(mainLayout);
        this.setScene(scene);

        double dialogWidth = 450;
        double dialogHeight = 180;

        // The fixed width and height are set first, and then sizeToScene resizes the window to the
        // scene's preferred size, so the layout's size wins.
        this.setWidth(dialogWidth);
        this.setHeight(dialogHeight);
        this.setResizable(false);
        this.sizeToScene();
        this.centerOnScreen();
    }
    
    public TelaReceberValorCrediario(Stage parent, boolean modal) {
        // Leaves the parent screen null, so no refresh happens after a save.
        this(parent, modal, null);
    }

    public String getCrediarioID() {
        return crediarioID;
    }

    public void setCrediarioID(String crediarioID) {
        this.crediarioID = crediarioID;
    }
    
    // --- Métodos de Lógica de Formatação de Moeda ---
    private BigDecimal parseMonetaryValue(String text) {
        if (text == null || text.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }

        try {
            Number number = CURRENCY_FORMATTER.parse(text);
            // new BigDecimal(double) keeps the double's full binary expansion, so setScale(2,
            // HALF_UP) is what turns, for example, 12.3 into 12.30.
            return new BigDecimal(number.doubleValue()).setScale(2, RoundingMode.HALF_UP);
        } catch (ParseException e1) {
            try {
                // Sem vírgula, o ponto é tratado como separador decimal
                String cleanedText = text.contains(",") ? text : text.replace('.', ',');
                // Worked cases: "12.5" becomes "12,5" and then 12.50, while "1.234" becomes
                // "1,234", which parses as 1.234 and rounds to 1.23. parse reads from the start
                // and stops at the first character it cannot use, so "12abc" gives 12.
                Number number = MONETARY_PARSER.parse(cleanedText);
                return new BigDecimal(number.doubleValue()).setScale(2, RoundingMode.HALF_UP);
            } catch (ParseException e2) {
                // Neither parser accepted the text, so the value is zero, which receberPagamento
                // refuses.
                return BigDecimal.ZERO;
            }
        }
    }

    /**
     * When focus leaves, the field shows the value in currency form. When focus arrives, it shows
     * the bare number with a comma decimal and no symbol or grouping, e.g. 1234.50 becomes
     * "1234,50". That text fails the currency parse on the next blur and is read by
     * MONETARY_PARSER instead. A blank field becomes a formatted zero.
     */
    private void setupMonetaryInput(TextField field) {
        field.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (!newVal) {
                BigDecimal value = parseMonetaryValue(field.getText());
                field.setText(CURRENCY_FORMATTER.format(value));
            } else {
                BigDecimal value = parseMonetaryValue(field.getText());
                field.setText(value.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ','));
            }
        });
    }

    private VBox createLayout() {
        // --- Campo de Valor (TextField) ---
        txtvalor = new TextField();
        // The prompt is visible only while the field is empty. After the first blur the field
        // holds at least a formatted zero.
        txtvalor.setPromptText("R$ 0,00");
        txtvalor.setStyle(INPUT_HIGHLIGHT_STYLE);
        txtvalor.setPrefWidth(200.0);
        setupMonetaryInput(txtvalor); 
        
        // --- Botão Receber ---
        btnReceber = createStyledButton("Receber", "/img/easy_check.png", SECONDARY_COLOR, "#FFFFFF"); 
        btnReceber.setOnAction(e -> receberPagamento());

        // --- Layout Principal ---
        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(20));
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: " + SECONDARY_COLOR + "; -fx-border-width: 2; -fx-background-radius: 8;");
        
        Label titleLabel = new Label("INFORME O VALOR DO PAGAMENTO:");
        titleLabel.setStyle(LABEL_STYLE_DARK);
        
        HBox inputBox = new HBox(15, txtvalor, btnReceber); 
        inputBox.setAlignment(Pos.CENTER_LEFT);
        
        mainLayout.getChildren().addAll(titleLabel, inputBox);
        mainLayout.setAlignment(Pos.CENTER_LEFT);
        
        return mainLayout;
    }
    
    private Button createStyledButton(String text, String imagePath, String bgColor, String textColor) {
        ImageView icon = getImageView(imagePath);
        Button button = new Button(text, icon);
        button.setStyle("-fx-background-color: " + bgColor + ";" + "-fx-text-fill: " + textColor + ";" + "-fx-font-weight: bold;" + "-fx-font-size: 14px;" + "-fx-background-radius: 5;" + "-fx-padding: 10 20 10 20;");
        button.setPrefHeight(38.0);
        button.setOnMouseEntered(e -> button.setOpacity(0.9));
        button.setOnMouseExited(e -> button.setOpacity(1.0));
        return button;
    }
    
    /**
     * Same "/imagens/" to "/img/" rewrite as elsewhere, but the icon here is 16 px. Returns null
     * if the resource is missing, and the button then shows only text.
     */
    private ImageView getImageView(String imagePath) {
        String correctedPath = imagePath.replace("/imagens/", "/img/");
        try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(16); 
                view.setFitWidth(16);
                return view;
            }
        } catch (Exception e) {
            // Ignora
        }
        return null;
    }
    
    private BigDecimal getValorCampo() {
        return parseMonetaryValue(txtvalor.getText());
    }

    private void receberPagamento() {
        BigDecimal valor = getValorCampo();
        
        // compareTo is used so that 0 and 0.00 both count as zero, and negatives are refused too.
        // "-5" fails the currency parse, is read as -5.00 by the fallback and is rejected here
        // before any database work.
        if (valor.compareTo(BigDecimal.ZERO) <= 0) {
            showAlert(Alert.AlertType.ERROR, "Informe um valor maior que ZERO");
            return;
        }

        try {
            // A bad id raises NumberFormatException, handled by the first catch. An empty Optional
            // turns into a plain Exception whose message "Crediário não encontrado." reaches the
            // generic catch.
            Optional<Crediario> optCrediario = crediarioDao.getCrediarioById(Long.parseLong(getCrediarioID()));
            Crediario crediario = optCrediario.orElseThrow(() -> new Exception("Crediário não encontrado."));
            
            // The payment is dated today and tied to the crediário's own client as well as to the
            // crediário itself.
            Pagamento novoPagamento = new Pagamento(valor, LocalDate.now(), crediario.getCliente());
            novoPagamento.setCrediario(crediario);
            
            // Saved before the parent refresh, so the refreshed list can already include this
            // payment.
            pagamentosDao.savePgto(novoPagamento);
            
            // The parent is refreshed by the client's CPF only if the parent exists and its txtcpf
            // field is set.
            if (telaDetalheCrediario != null && telaDetalheCrediario.txtcpf != null) {
                 telaDetalheCrediario.mostraPagamento(crediario.getCliente().getCpf()); 
            } else {
                 System.err.println("Referência para TelaDetalheCrediario perdida. Não foi possível atualizar a tela pai."); 
            }
            
            showAlert(Alert.AlertType.INFORMATION, "Pagamento recebido com sucesso.");
            // Runs after the success alert is dismissed, because showAndWait blocks until then.
            this.close();
            
        } catch (NumberFormatException e) {
            showAlert(Alert.AlertType.ERROR, "ID do crediário ou valor inválido.");
        } catch (Exception e) {
            showAlert(Alert.AlertType.ERROR, "Erro ao receber pagamento: " + e.getMessage());
        }
    }
    
    private void showAlert(Alert.AlertType type, String message) {
        new Alert(type, message, ButtonType.OK).showAndWait();
    }
}
