/*
 * A dialog that records one cash movement from an amount and a description, either modal or
 * modeless. The constructor sets the title from tipo before building the layout, because the
 * layout copies that title into its header. Pressing Lançar makes the amount positive, rejects
 * zero and negates the amount for "SAIDA". It then saves the movement with the logged-in
 * operator's name and asks TelaMasterCaixa to reload its table before closing.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.LancamentoDao;
import com.quatenex.gdv.model.Lancamento;
import com.quatenex.gdv.utilitarios.MonetaryUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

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

import javax.persistence.PersistenceException;

/**
 * Diálogo que lança uma entrada no caixa (valor e descrição). TelaLancamentoCaixaSaida reusa o
 * mesmo diálogo para uma saída, gravada com valor negativo.
 */
public class TelaLancamentoCaixaEntrada extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaLancamentoCaixaEntrada.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-font-size: 13px;";
    private static final String INPUT_STYLE = "-fx-background-color: " + PRIMARY_COLOR + "; -fx-text-fill: " + SECONDARY_COLOR
            + "; -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 8px 10px;";

    /**
     * Decides both the sign and the title. Anything but "SAIDA", including null, is handled as an
     * entry but saved with this text as given.
     */
    private final String tipo;
    private TextField txtvalor;
    private TextField txtdescricao;

    /**
     * Diálogo de entrada; com modal true bloqueia a aplicação até ser fechado.
     */
    public TelaLancamentoCaixaEntrada(Stage owner, boolean modal) {
        this(owner, modal, "ENTRADA");
    }

    /**
     * Diálogo para o tipo informado, "ENTRADA" ou "SAIDA".
     */
    protected TelaLancamentoCaixaEntrada(Stage owner, boolean modal, String tipo) {
        // tipo and the title must be set before createLayout, which reads getTitle() for the
        // header label. The owner and modality have to be set before the window is first shown.
        this.tipo = tipo;
        initOwner(owner);
        initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        setTitle("SAIDA".equals(tipo) ? "Nova Saída no Caixa" : "Nova Entrada no Caixa");
        setScene(new Scene(createLayout()));
        setWidth(420);
        // Not resizable, and fitted to the preferred size of the layout.
        setResizable(false);
        sizeToScene();
        centerOnScreen();
    }

    /**
     * Returns null when the resource is missing or fails to load, which leaves the button with
     * text only.
     */
    private ImageView getImageView(String path) {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(20);
                view.setFitWidth(20);
                return view;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar imagem: {0}", path);
        }
        return null;
    }

    private VBox createLayout() {
        txtvalor = new TextField();
        txtvalor.setPromptText("R$ 0,00");
        txtvalor.setStyle(INPUT_STYLE + "-fx-font-size: 18px;");
        // MonetaryUtils prepares the amount field for currency input, and lancar reads it back
        // with parseMonetaryValue.
        MonetaryUtils.setupMonetaryField(txtvalor);

        txtdescricao = new TextField();
        txtdescricao.setPromptText("Descrição do lançamento");
        txtdescricao.setStyle("-fx-background-radius: 5; -fx-padding: 8px; -fx-border-color: #CCCCCC;");

        Button btnLancar = new Button("Lançar", getImageView("/img/easy_check.png"));
        btnLancar.setStyle("-fx-background-color: " + SECONDARY_COLOR + "; -fx-text-fill: white; -fx-font-weight: bold; "
                + "-fx-background-radius: 5; -fx-padding: 8 20 8 20; -fx-cursor: hand;");
        btnLancar.setOnAction(e -> lancar());

        HBox buttonBox = new HBox(btnLancar);
        buttonBox.setAlignment(Pos.CENTER_RIGHT);

        // Upper-cases the title set by the constructor, e.g. "NOVA SAÍDA NO CAIXA".
        Label titulo = new Label(getTitle().toUpperCase());
        titulo.setStyle(LABEL_STYLE_DARK + "-fx-font-size: 16px;");
        Label lblValor = new Label("Valor:");
        lblValor.setStyle(LABEL_STYLE_DARK);
        Label lblDescricao = new Label("Descrição:");
        lblDescricao.setStyle(LABEL_STYLE_DARK);

        VBox layout = new VBox(10, titulo, lblValor, txtvalor, lblDescricao, txtdescricao, buttonBox);
        layout.setPadding(new Insets(20));
        layout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: " + PRIMARY_COLOR
                + "; -fx-border-width: 3;");
        return layout;
    }

    private void lancar() {
        // abs() drops the sign of the parsed value, so the sign comes only from tipo. Example: a
        // parsed -50.00 or 50.00 both become 50.00, saved as -50.00 for a saída and 50.00 for an
        // entry.
        BigDecimal valor = MonetaryUtils.parseMonetaryValue(txtvalor.getText()).abs();
        // signum is used because equals() would tell 0 and 0.00 apart.
        if (valor.signum() == 0) {
            new Alert(Alert.AlertType.WARNING, "O valor não pode ser zero.", ButtonType.OK).showAndWait();
            return;
        }
        BigDecimal valorComSinal = "SAIDA".equals(tipo) ? valor.negate() : valor;
        try {
            // The operator is whatever TelaMasterApp's status label shows at this moment; the
            // description is trimmed and may be empty.
            new LancamentoDao().salva(new Lancamento(tipo, valorComSinal, txtdescricao.getText().trim(),
                    TelaMasterApp.txtinfoUser.getText()));
            // The reload is queued on the JavaFX thread and does nothing when no cash window was
            // built. The dialog closes only after a successful save.
            TelaMasterCaixa.atualizarTabelasLancamentos();
            close();
        } catch (PersistenceException e) {
            LOGGER.log(Level.SEVERE, "Erro ao salvar lançamento.", e);
            new Alert(Alert.AlertType.ERROR, "Erro ao salvar lançamento: " + e.getMessage(), ButtonType.OK).showAndWait();
        }
    }
}
