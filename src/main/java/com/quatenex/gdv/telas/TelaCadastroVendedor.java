/*
 * Builds a panel for registering a new employee or editing one loaded by id, and saves it through
 * VendedorDao. It stores the last panel built in a static field.
 * mostrarFoto4x4FuncionarioNoFormulario combines that field with the static fotoFuncionarioPath to
 * show a chosen picture, so the path must be set before that call. setaDadosVendedor keeps the
 * fetched entity. salvar then writes the form back into that same object, or into a new Vendedor
 * if none was loaded. A successful save hides the hosting window; validation messages and errors
 * appear as dialogs.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.VendedorDao;
import com.quatenex.gdv.model.Vendedor;
import com.quatenex.gdv.utilitarios.BuscadorFoto;

import java.io.File;
import java.io.InputStream;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Formulário de cadastro e edição de funcionário. É um painel: quem o abre o coloca numa Scene e
 * numa Stage. Após salvar, esconde a própria janela.
 */
public class TelaCadastroVendedor extends VBox {

    private static final Logger LOGGER = Logger.getLogger(TelaCadastroVendedor.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";
    private static final String INPUT_STYLE = "-fx-background-color: " + PRIMARY_COLOR + "; -fx-text-fill: " + SECONDARY_COLOR
            + "; -fx-font-weight: bold; -fx-background-radius: 5; -fx-border-radius: 5;";
    private static final String BUTTON_STYLE = "-fx-background-color: " + SECONDARY_COLOR + "; -fx-text-fill: white;"
            + " -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 8 15 8 15; -fx-cursor: hand;";

    /** Caminho da foto escolhida pelo BuscadorFoto. */
    public static String fotoFuncionarioPath;

    /** O último formulário construído; é nele que a foto é mostrada. */
    private static TelaCadastroVendedor instancia;

    private TextField txtNome;
    private TextField txtCpf;
    private DatePicker dtAdmissao;
    private TextField txtCelular;
    private TextField txtEmail;
    private ComboBox<String> cbStatus;
    private ComboBox<String> cbSexo;
    private ImageView foto;

    /** Funcionário carregado por setaDadosVendedor; null num cadastro novo. */
    private Vendedor vendedor;

    public TelaCadastroVendedor() {
        setSpacing(15);
        setPadding(new Insets(20));
        setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        initComponents();
        // Assigned after initComponents, so the stored panel already has its foto view when a
        // picture is shown in it.
        instancia = this;
    }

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
     * The prompt applies only to TextField. The DatePicker and ComboBox calls pass null, and the
     * prompt argument is then ignored.
     */
    private <T extends Control> T estilo(T control, String prompt) {
        control.setStyle(INPUT_STYLE);
        control.setMinHeight(35);
        control.setMaxWidth(Double.MAX_VALUE);
        if (control instanceof TextField) {
            ((TextField) control).setPromptText(prompt);
        }
        return control;
    }

    private Label rotulo(String texto) {
        Label label = new Label(texto);
        label.setStyle(LABEL_STYLE_DARK);
        return label;
    }

    /**
     * Builds a button in the shared style with hover feedback. The icon may be null when its
     * resource is missing, and the button then shows only text.
     */
    private Button botao(String texto, String icone) {
        Button b = new Button(texto, getImageView(icone));
        b.setStyle(BUTTON_STYLE);
        b.setOnMouseEntered(e -> b.setOpacity(0.9));
        b.setOnMouseExited(e -> b.setOpacity(1.0));
        return b;
    }

    private void initComponents() {
        txtNome = estilo(new TextField(), "Nome");
        txtCpf = estilo(new TextField(), "CPF");
        dtAdmissao = estilo(new DatePicker(), null);
        txtCelular = estilo(new TextField(), "Celular");
        txtEmail = estilo(new TextField(), "E-mail");
        cbStatus = estilo(new ComboBox<>(FXCollections.observableArrayList("ATIVO", "INATIVO")), null);
        cbStatus.setValue("ATIVO");
        cbSexo = estilo(new ComboBox<>(FXCollections.observableArrayList("MASCULINO", "FEMININO")), null);

        GridPane form = new GridPane();
        form.setHgap(10);
        form.setVgap(10);
        ColumnConstraints colCampo = new ColumnConstraints();
        colCampo.setHgrow(Priority.ALWAYS);
        form.getColumnConstraints().addAll(new ColumnConstraints(), colCampo);
        form.addRow(0, rotulo("Nome:"), txtNome);
        form.addRow(1, rotulo("CPF:"), txtCpf);
        form.addRow(2, rotulo("Admissão:"), dtAdmissao);
        form.addRow(3, rotulo("Celular:"), txtCelular);
        form.addRow(4, rotulo("E-mail:"), txtEmail);
        form.addRow(5, rotulo("Status:"), cbStatus);
        form.addRow(6, rotulo("Sexo:"), cbSexo);
        // The form takes the horizontal space left next to the fixed-width photo column.
        HBox.setHgrow(form, Priority.ALWAYS);

        foto = new ImageView();
        foto.setFitWidth(120);
        foto.setFitHeight(160);
        // preserveRatio scales the picture to fit inside 120x160 without distortion. The frame is
        // fixed to the same size, so the layout keeps its shape before and after a photo appears.
        foto.setPreserveRatio(true);
        StackPane moldura = new StackPane(foto);
        moldura.setPrefSize(120, 160);
        moldura.setMaxSize(120, 160);
        moldura.setStyle("-fx-border-color: " + SECONDARY_COLOR + "; -fx-border-width: 1;");

        Button btnFoto = botao("Foto", "/img/easy_user.png");
        btnFoto.setMaxWidth(120);
        // BuscadorFoto receives the panel's window as its owner. getScene is non-null once the
        // panel sits in a shown scene, which holds whenever the button can be clicked.
        btnFoto.setOnAction(e -> new BuscadorFoto((Stage) getScene().getWindow()));

        VBox areaFoto = new VBox(10, moldura, btnFoto);
        areaFoto.setAlignment(Pos.TOP_CENTER);

        Button btnSalvar = botao("Salvar", "/img/easy_salvar.png");
        btnSalvar.setOnAction(e -> salvar());
        HBox barraBotoes = new HBox(btnSalvar);
        barraBotoes.setAlignment(Pos.CENTER_RIGHT);

        Label titulo = new Label("CADASTRO DE FUNCIONÁRIO");
        titulo.setStyle("-fx-font-size: 16px; " + LABEL_STYLE_DARK);

        getChildren().addAll(titulo, new HBox(20, areaFoto, form), barraBotoes);
    }

    /**
     * Mostra no formulário aberto a imagem de {@link #fotoFuncionarioPath}. Sem formulário ou sem
     * caminho, não faz nada. Deve ser chamado na thread JavaFX.
     */
    public static void mostrarFoto4x4FuncionarioNoFormulario() {
        if (instancia == null || fotoFuncionarioPath == null) {
            return;
        }
        // The file path is turned into a file URI because Image takes a URL. Without background
        // loading the image is read right away, so isError on the next line already reports a
        // missing or unreadable file.
        Image imagem = new Image(new File(fotoFuncionarioPath).toURI().toString());
        if (imagem.isError()) {
            LOGGER.log(Level.WARNING, "Não foi possível carregar a foto: {0}", fotoFuncionarioPath);
            new Alert(Alert.AlertType.WARNING, "Não foi possível carregar a foto.", ButtonType.OK).showAndWait();
            // On failure the previously shown picture stays in place.
            return;
        }
        instancia.foto.setImage(imagem);
    }

    /**
     * Carrega o funcionário do id informado nos campos; ao salvar, é ele que será atualizado.
     */
    public void setaDadosVendedor(long id) {
        // For an unknown id only a warning appears, and vendedor keeps its earlier value. A later
        // save then updates the previously loaded employee, or creates a new one if none was
        // loaded.
        Optional<Vendedor> encontrado = new VendedorDao().getVendedor(id);
        if (encontrado.isEmpty()) {
            new Alert(Alert.AlertType.WARNING, "Funcionário não encontrado.", ButtonType.OK).showAndWait();
            return;
        }
        vendedor = encontrado.get();
        txtNome.setText(vendedor.getNome());
        txtCpf.setText(vendedor.getCpf());
        dtAdmissao.setValue(vendedor.getAdmissao());
        txtCelular.setText(vendedor.getCelular());
        txtEmail.setText(vendedor.getEmail());
        // A null status falls back to "ATIVO" so the combo always shows a value. A null sexo
        // leaves the combo empty.
        cbStatus.setValue(vendedor.getStatus() != null ? vendedor.getStatus() : "ATIVO");
        cbSexo.setValue(vendedor.getSexo());
    }

    /**
     * Trims the input and turns blank text into null, so optional fields are stored as null
     * instead of empty strings. For example, " 1234 " becomes "1234", and "   " becomes null.
     */
    private static String texto(TextField campo) {
        String valor = campo.getText() == null ? "" : campo.getText().trim();
        return valor.isEmpty() ? null : valor;
    }

    private void salvar() {
        String nome = texto(txtNome);
        if (nome == null) {
            new Alert(Alert.AlertType.WARNING, "Informe o nome do funcionário.", ButtonType.OK).showAndWait();
            return;
        }
        try {
            // Reusing the loaded entity keeps its id and every field this form does not show, such
            // as documents, salary and addresses. A new Vendedor starts with a null id.
            Vendedor v = vendedor != null ? vendedor : new Vendedor();
            v.setNome(nome);
            v.setCpf(texto(txtCpf));
            v.setAdmissao(dtAdmissao.getValue());
            v.setCelular(texto(txtCelular));
            v.setEmail(texto(txtEmail));
            v.setStatus(cbStatus.getValue());
            v.setSexo(cbSexo.getValue());
            new VendedorDao().salvaVendedor(v);

            new Alert(Alert.AlertType.INFORMATION, "Funcionário salvo com sucesso!", ButtonType.OK).showAndWait();
            // The hosting window is hidden only after a successful save. On an error it stays open
            // with the typed data.
            getScene().getWindow().hide();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro ao salvar funcionário.", e);
            new Alert(Alert.AlertType.ERROR, "Erro ao salvar funcionário: " + e.getMessage(), ButtonType.OK).showAndWait();
        }
    }
}
