/*
 * Opens a window where the user enters a new product with its initial stock and saves it through
 * ProdutoDao. The constructor builds the form, stores itself in a static field and loads the
 * categories from CategoriaDao. The static setaCategorias lets other screens ask that stored
 * window to reload its category list on the JavaFX thread while keeping the current choice. Saving
 * checks the description and price, builds a Produto with a new Estoque from the quantity and
 * unit, persists it and clears the form for the next entry. Failures are logged and shown in an
 * error dialog.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.CategoriaDao;
import com.quatenex.gdv.controller.ProdutoDao;
import com.quatenex.gdv.model.Categoria;
import com.quatenex.gdv.model.Estoque;
import com.quatenex.gdv.model.Produto;
import com.quatenex.gdv.utilitarios.MonetaryUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Formulário de cadastro de produto com o seu estoque inicial. A lista de categorias é
 * recarregada por {@link #setaCategorias()} quando uma categoria é criada na TelaCategoria.
 */
public class TelaCadastroProduto extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaCadastroProduto.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";
    private static final String INPUT_STYLE = "-fx-background-color: " + PRIMARY_COLOR + "; -fx-text-fill: " + SECONDARY_COLOR
            + "; -fx-font-weight: bold; -fx-background-radius: 5; -fx-border-radius: 5;";

    /** A última tela construída; é a que setaCategorias atualiza. */
    private static TelaCadastroProduto instancia;

    private TextField txtDescricao;
    private TextField txtMarca;
    private TextField txtPreco;
    private TextField txtQtde;
    private ComboBox<String> cbUnidade;
    private ComboBox<Categoria> cbCategoria;

    public TelaCadastroProduto() {
        setTitle("Cadastro de Produto");

        // try-with-resources closes the icon stream. A missing resource yields null and is
        // skipped, and any other failure only logs a warning, so the window still opens without an
        // icon.
        try (InputStream is = getClass().getResourceAsStream("/img/easy_icon.png")) {
            if (is != null) {
                getIcons().add(new Image(is));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar ícone da aplicação.", e);
        }

        // createLayout must run before carregaCategorias, because it creates cbCategoria, which
        // the loader reads and fills.
        setScene(new Scene(createLayout()));
        setMinWidth(480);
        sizeToScene();
        centerOnScreen();

        // setaCategorias reads this field when its queued task runs, so a refresh always goes to
        // the window constructed most recently.
        instancia = this;
        carregaCategorias();
    }

    /**
     * Returns a 20x20 icon, or null when the resource is missing or cannot be read. Button accepts
     * a null graphic, so the button then shows only its text.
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

    /**
     * Applies the shared input style and lets the control fill its grid column. It returns the
     * same control, typed as T, so a field can be created and styled in one assignment.
     */
    private <T extends Control> T estilo(T control) {
        control.setStyle(INPUT_STYLE);
        control.setMinHeight(35);
        control.setMaxWidth(Double.MAX_VALUE);
        return control;
    }

    private Label rotulo(String texto) {
        Label label = new Label(texto);
        label.setStyle(LABEL_STYLE_DARK);
        return label;
    }

    private VBox createLayout() {
        txtDescricao = estilo(new TextField());
        txtDescricao.setPromptText("Descrição");
        txtMarca = estilo(new TextField());
        txtMarca.setPromptText("Marca");
        txtPreco = estilo(new TextField());
        txtPreco.setPromptText("Preço");
        // MonetaryUtils controls how the price field accepts and displays input; salvar reads the
        // value back with parseMonetaryValue.
        MonetaryUtils.setupMonetaryField(txtPreco);
        txtQtde = estilo(new TextField());
        txtQtde.setPromptText("Quantidade");
        // The filter tests the whole resulting text, not just the typed characters, so at most
        // nine digits survive. Typing "12a" is rejected, and pasting ten digits is refused. This
        // keeps Integer.parseInt in salvar below int's maximum, since 999999999 is under
        // 2147483647.
        txtQtde.setTextFormatter(new TextFormatter<String>(c -> c.getControlNewText().matches("\\d{0,9}") ? c : null));

        cbUnidade = estilo(new ComboBox<>(FXCollections.observableArrayList("UN", "KG", "CX", "LT")));
        cbUnidade.setValue("UN");
        cbCategoria = estilo(new ComboBox<>());
        cbCategoria.setPromptText("Selecione a categoria");

        GridPane form = new GridPane();
        form.setHgap(10);
        form.setVgap(10);
        ColumnConstraints colCampo = new ColumnConstraints();
        colCampo.setHgrow(Priority.ALWAYS);
        // The label column keeps its natural width, and the second column takes the extra space,
        // so the fields stretch with the window.
        form.getColumnConstraints().addAll(new ColumnConstraints(), colCampo);
        form.addRow(0, rotulo("Descrição:"), txtDescricao);
        form.addRow(1, rotulo("Marca:"), txtMarca);
        form.addRow(2, rotulo("Preço:"), txtPreco);
        form.addRow(3, rotulo("Quantidade em estoque:"), txtQtde);
        form.addRow(4, rotulo("Unidade:"), cbUnidade);
        form.addRow(5, rotulo("Categoria:"), cbCategoria);

        Button btnSalvar = new Button("Salvar", getImageView("/img/easy_salvar.png"));
        btnSalvar.setStyle("-fx-background-color: " + SECONDARY_COLOR + "; -fx-text-fill: white; -fx-font-weight: bold;"
                + " -fx-background-radius: 5; -fx-padding: 8 15 8 15; -fx-cursor: hand;");
        btnSalvar.setOnMouseEntered(e -> btnSalvar.setOpacity(0.9));
        btnSalvar.setOnMouseExited(e -> btnSalvar.setOpacity(1.0));
        btnSalvar.setOnAction(e -> salvar());

        HBox barraBotoes = new HBox(btnSalvar);
        barraBotoes.setAlignment(Pos.CENTER_RIGHT);

        Label titulo = new Label("CADASTRO DE PRODUTO");
        titulo.setStyle("-fx-font-size: 16px; " + LABEL_STYLE_DARK);

        VBox layout = new VBox(15, titulo, form, barraBotoes);
        layout.setPadding(new Insets(20));
        layout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: " + SECONDARY_COLOR + "; -fx-border-width: 1;");
        return layout;
    }

    /**
     * Saves the current selection, swaps in a freshly loaded list and reselects the category with
     * the same id. It compares by id because the new list holds different objects than the old
     * one. If that category no longer exists, nothing is selected. If the DAO throws, setItems
     * never runs and the old items stay.
     */
    private void carregaCategorias() {
        try {
            Categoria selecionada = cbCategoria.getValue();
            cbCategoria.setItems(FXCollections.observableArrayList(new CategoriaDao().listaCategorias()));
            if (selecionada != null) {
                cbCategoria.getItems().stream().filter(c -> c.getId().equals(selecionada.getId())).findFirst()
                        .ifPresent(cbCategoria::setValue);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro ao carregar categorias.", e);
        }
    }

    /**
     * Recarrega as categorias da última tela de produto aberta, na thread JavaFX. Sem tela
     * construída, não faz nada.
     */
    public static void setaCategorias() {
        // runLater lets any thread ask for the refresh. The null check happens when the task runs,
        // so nothing happens if no window was ever built.
        Platform.runLater(() -> {
            if (instancia != null) {
                instancia.carregaCategorias();
            }
        });
    }

    private void salvar() {
        String descricao = txtDescricao.getText().trim();
        BigDecimal preco = MonetaryUtils.parseMonetaryValue(txtPreco.getText());
        // trim makes a description of only spaces count as empty. Either that or a price of zero
        // or less stops here with a warning, and nothing is saved.
        if (descricao.isEmpty() || preco.compareTo(BigDecimal.ZERO) <= 0) {
            new Alert(Alert.AlertType.WARNING, "Informe a descrição e um preço maior que zero.", ButtonType.OK).showAndWait();
            return;
        }
        try {
            // An empty quantity means zero stock. The text formatter allows only digits, so
            // parseInt always receives zero to nine digits.
            int qtde = txtQtde.getText().isEmpty() ? 0 : Integer.parseInt(txtQtde.getText());
            Produto p = new Produto();
            p.setDescricao(descricao);
            p.setMarca(txtMarca.getText().trim());
            p.setPreco(preco);
            p.setCategoria(cbCategoria.getValue());
            // The new Estoque gets the chosen unit, which starts as "UN". It is saved together
            // with the product through the cascade on Produto.estoque.
            p.setEstoque(new Estoque(qtde, cbUnidade.getValue()));
            new ProdutoDao().salvaProduto(p);

            new Alert(Alert.AlertType.INFORMATION, "Produto cadastrado com sucesso!", ButtonType.OK).showAndWait();
            // The form is cleared only after a successful save, so on an error the typed data
            // stays for another try. The unit goes back to UN and the category to none.
            limpar();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro ao salvar produto.", e);
            new Alert(Alert.AlertType.ERROR, "Erro ao salvar produto: " + e.getMessage(), ButtonType.OK).showAndWait();
        }
    }

    private void limpar() {
        txtDescricao.clear();
        txtMarca.clear();
        txtPreco.clear();
        txtQtde.clear();
        cbUnidade.setValue("UN");
        cbCategoria.setValue(null);
    }
}
