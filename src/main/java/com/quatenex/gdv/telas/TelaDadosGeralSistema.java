package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.EmpresaDao;
import com.quatenex.gdv.model.Contato;
import com.quatenex.gdv.model.Empresa;
import com.quatenex.gdv.model.Endereco;
import com.quatenex.gdv.model.PessoaJuridica;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Tela para cadastro e atualização dos dados da empresa, utilizando JavaFX.
 * A logo é persistida como BLOB e gravada em arquivo temporário para exibição.
 */
public class TelaDadosGeralSistema extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaDadosGeralSistema.class.getName());

    // --- CONSTANTES DE CORES ---
    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";

    private static final String LABEL_STYLE_DARK = "-fx-text-fill: #2D3276; -fx-font-weight: bold;";
    private static final String INPUT_HIGHLIGHT_STYLE = "-fx-background-color: #FFE600; -fx-text-fill: #2D3276; -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 8px 10px;";
    private static final String BUTTON_STYLE = "-fx-background-radius: 5; -fx-padding: 8 15 8 15; -fx-font-weight: bold;";
    private static final String INPUT_STYLE = "-fx-background-color: white; -fx-text-fill: #2D3276; -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 8px 10px; -fx-border-color: #CCCCCC;";

    // Caminho para a imagem selecionada ou temporária
    private String fotoLogoPath = "";
    private Empresa empresa;

    // Campos de dados da empresa (Empresa e PessoaJuridica)
    private TextField txtid;
    private TextField txtfantasia;
    private TextField txtnome;
    private TextField txtcnpj;
    private TextField txtie;
    private TextField txtim;

    // Campos de dados de contato (Contato)
    private TextField txtemail;
    private TextField txttelefone;
    private TextField txtfone2;
    private TextField txtcaixa;

    // Campos de dados de endereço (Endereco)
    private TextField txtend;
    private TextField txtnumero;
    private TextField txtbairro;
    private TextField txtcidade;
    private TextField txtcep;
    private ComboBox<String> uf;
    private TextField txtreferencia;

    private Label img; // Exibe a logo
    private Button btnCadastrarEmpresa;
    private Button btnAtualiza;

    private final EmpresaDao empresaDao = new EmpresaDao();

    /**
     * Construtor principal.
     * @param parent A tela pai (Stage).
     * @param modal Indica se a tela é modal.
     */
    public TelaDadosGeralSistema(Stage parent, boolean modal) {
        this.initOwner(parent);
        // With modal set, every other window of the application is blocked until this one closes.
        this.initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        this.setTitle("Dados do Sistema");

        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToWidth(true);
        scrollPane.setContent(createLayout());
        scrollPane.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: transparent;");

        Scene scene = new Scene(scrollPane);
        this.setScene(scene);

        // Define o tamanho da tela como 70% da largura e 80% da altura da área visível
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        // The window takes 70% of the width and 80% of the height of the screen area. For example,
        // a 1920x1040 area gives a 1344x832 window.
        double width = screenBounds.getWidth() * 0.7;
        double height = screenBounds.getHeight() * 0.8;

        this.setWidth(width);
        this.setHeight(height);

        this.setResizable(true);
        this.centerOnScreen();
        // This runs last, because it fills fields created by createLayout.
        carregarDadosExistentes();
    }

    public TelaDadosGeralSistema() {
        // No owner, and modal.
        this(null, true);
    }

    // -------------------------------------------------------------------------
    // --- FUNÇÕES UTILITÁRIAS DE IMAGEM E BLOB ---
    // -------------------------------------------------------------------------

    /**
     * Lê os bytes de uma imagem de um caminho de arquivo.
     * @param path Caminho do arquivo de imagem.
     * @return Array de bytes para persistência DAO.
     * @throws IOException Se houver erro de leitura.
     */
    private byte[] lerBytesDoCaminho(String path) throws IOException {
        // Null, an empty path or a file that does not exist all give null instead of an exception.
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return Files.readAllBytes(Paths.get(path));
        }
        return null;
    }

    /**
     * Salva um array de bytes (do BLOB) em um arquivo temporário, necessário para o JavaFX Image.
     * @param bytes Array de bytes da logo.
     * @return Path absoluto do arquivo temporário.
     * @throws IOException Se houver erro de escrita.
     */
    private String salvarBytesEmArquivoTemporario(byte[] bytes) throws IOException {
        // Returns null for null or empty input, without touching the disk.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Cria um nome de arquivo temporário exclusivo
        long uniqueId = System.currentTimeMillis();
        Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"), "gdv_logos");
        Files.createDirectories(tempDir);

        // The ".png" suffix is only a name. The display reads the file through a FileInputStream,
        // so decoding does not depend on the suffix.
        Path tempFile = tempDir.resolve("logo_" + uniqueId + ".png"); // Usando PNG como padrão
        Files.write(tempFile, bytes);
        tempFile.toFile().deleteOnExit(); // apagado quando o programa termina
        return tempFile.toAbsolutePath().toString();
    }

    /**
     * Utilitário para carregar ImageView de recursos (ícones de botões).
     */
    private ImageView getImageView(String path) {
        // Paths under "/imagens/" are redirected to "/img/". The paths used here already start
        // with "/img/" and pass through unchanged.
        String correctedPath = path.replace("/imagens/", "/img/");
        try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(16);
                view.setFitWidth(16);
                return view;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar imagem: {0}", correctedPath);
        }
        // With no resource found, the button is built with no icon.
        return null;
    }

    /**
     * Utilitário para criar um Button estilizado
     */
    private Button createStyledButton(String text, String imagePath, String bgColor, String textColor) {
        ImageView icon = getImageView(imagePath);
        Button button = new Button(text, icon);
        // BUTTON_STYLE sets no colours, so the colours added here are the only ones applied.
        button.setStyle(BUTTON_STYLE + String.format("-fx-background-color: %s; -fx-text-fill: %s;", bgColor, textColor));
        return button;
    }

    // -------------------------------------------------------------------------
    // --- LAYOUT E INTERFACE ---
    // -------------------------------------------------------------------------

    private VBox createLayout() {
        // 1. Criação e Estilização dos Campos

        // ID (Não editável)
        txtid = new TextField();
        txtid.setEditable(false);
        txtid.setStyle(INPUT_HIGHLIGHT_STYLE);

        txtfantasia = new TextField();
        txtfantasia.setStyle(INPUT_HIGHLIGHT_STYLE);

        txtnome = new TextField();
        txtnome.setStyle(INPUT_STYLE);

        txtcnpj = new TextField();
        txtcnpj.setStyle(INPUT_HIGHLIGHT_STYLE);

        // IE e IM (Estilo Padrão)
        txtie = new TextField();
        txtie.setStyle(INPUT_STYLE);

        txtim = new TextField(); // IM
        txtim.setStyle(INPUT_STYLE);

        // Contato
        txtemail = new TextField();
        txtemail.setStyle(INPUT_STYLE);

        txttelefone = new TextField();
        txttelefone.setStyle(INPUT_STYLE);

        txtfone2 = new TextField();
        txtfone2.setStyle(INPUT_STYLE);

        txtcaixa = new TextField();
        txtcaixa.setStyle(INPUT_STYLE);

        // Endereço (Campos de dados do Endereco)
        txtend = new TextField();
        txtend.setStyle(INPUT_STYLE);

        // Starts at "0", the same value a blank field is saved as.
        txtnumero = new TextField("0");
        txtnumero.setStyle(INPUT_STYLE);

        txtbairro = new TextField();
        txtbairro.setStyle(INPUT_STYLE);

        txtcidade = new TextField();
        txtcidade.setStyle(INPUT_STYLE);

        txtcep = new TextField();
        txtcep.setStyle(INPUT_STYLE);

        // ComboBox de UF
        uf = new ComboBox<>(FXCollections.observableArrayList(
            "AC","AL","AM","AP","BA","CE","DF","ES","GO","MA",
            "MG","MS","MT","PA","PB","PE","PI","PR","RJ","RN",
            "RO","RR","RS","SC","SE","SP","TO"
        ));
        // Default UF, kept when the stored address has none.
        uf.setValue("MA");
        uf.setStyle(INPUT_STYLE);

        txtreferencia = new TextField();
        txtreferencia.setStyle(INPUT_STYLE);

        // Logo (Label)
        img = new Label("Tamanho: 160x90 px");
        img.setAlignment(Pos.CENTER);
        img.setStyle("-fx-border-color: " + PRIMARY_COLOR + "; -fx-border-width: 2; -fx-background-color: #F8F8F8; -fx-text-fill: " + SECONDARY_COLOR + ";");
        img.setMinSize(160, 90);

        // 2. Botões de Ação
        btnCadastrarEmpresa = createStyledButton("Registrar Empresa", "/img/easy_add.png", SECONDARY_COLOR, "#FFFFFF");
        btnCadastrarEmpresa.setOnAction(e -> registrarOuAtualizarEmpresa(false));

        btnAtualiza = createStyledButton("Atualizar Dados", "/img/easy_atualizar.png", SECONDARY_COLOR, "#FFFFFF");
        btnAtualiza.setOnAction(e -> registrarOuAtualizarEmpresa(true));

        Button btnSelecionarLogo = createStyledButton("Selecionar Logo", "/img/easy_edit.png", PRIMARY_COLOR, SECONDARY_COLOR);
        btnSelecionarLogo.setOnAction(e -> selecionarLogo());

        // 3. Estrutura de Layout Principal

        // Grupo de Dados da Empresa (Usa GridPane interno)
        TitledPane dadosEmpresaPane = new TitledPane("Dados da Empresa", createDadosEmpresaGrid());
        dadosEmpresaPane.setCollapsible(false);
        dadosEmpresaPane.setStyle("-fx-base: #E0E0E0; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;");

        // Grupo de Endereço (Usa GridPane interno)
        TitledPane enderecoPane = new TitledPane("Endereço da Sede", createEnderecoGrid());
        enderecoPane.setCollapsible(false);
        enderecoPane.setStyle("-fx-base: #E0E0E0; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;");

        // Grupo Contato e Logo (Layout HBox/VBox)
        VBox contatoGridVBox = createContatoGrid();
        HBox logoContatoBox = new HBox(15, createLogoPanel(btnSelecionarLogo), contatoGridVBox);
        logoContatoBox.setAlignment(Pos.TOP_LEFT);
        // Only the contact column grows in width. The logo panel keeps its size.
        HBox.setHgrow(contatoGridVBox, Priority.ALWAYS);

        // Grupo de Botões de Ação
        HBox buttonBox = new HBox(10, btnCadastrarEmpresa, btnAtualiza);
        buttonBox.setAlignment(Pos.CENTER_RIGHT);
        buttonBox.setPadding(new Insets(10, 0, 0, 0));

        // Montagem Final do Layout Vertical
        VBox mainLayout = new VBox(15, dadosEmpresaPane, enderecoPane, logoContatoBox, buttonBox);
        mainLayout.setPadding(new Insets(15));
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        return mainLayout;
    }

    /**
     * Cria o GridPane para Dados da Empresa.
     */
    private GridPane createDadosEmpresaGrid() {
        GridPane grid = new GridPane();
        grid.setVgap(8);
        grid.setHgap(15);
        grid.setPadding(new Insets(10));
        grid.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        // Linha 0: ID (Não editável); Linha 1: Nome Fantasia
        grid.add(new Label("ID:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 0);
        grid.add(txtid, 1, 0);
        GridPane.setHgrow(txtid, Priority.ALWAYS);

        grid.add(new Label("Nome Fantasia:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 1);
        grid.add(txtfantasia, 1, 1);
        GridPane.setHgrow(txtfantasia, Priority.ALWAYS);

        // Linha 2: Razão Social
        grid.add(new Label("Razão Social:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 2);
        grid.add(txtnome, 1, 2);
        GridPane.setHgrow(txtnome, Priority.ALWAYS);

        // --- Colunas 2/3 para CNPJ, IE, IM (Lado Direito) ---
        grid.add(new Label("CNPJ:") {{ setStyle(LABEL_STYLE_DARK); }}, 2, 1);
        grid.add(txtcnpj, 3, 1);
        GridPane.setHgrow(txtcnpj, Priority.ALWAYS);

        grid.add(new Label("IE:") {{ setStyle(LABEL_STYLE_DARK); }}, 2, 2);
        grid.add(txtie, 3, 2);
        GridPane.setHgrow(txtie, Priority.ALWAYS);

        grid.add(new Label("IM:") {{ setStyle(LABEL_STYLE_DARK); }}, 2, 3);
        grid.add(txtim, 3, 3);
        GridPane.setHgrow(txtim, Priority.ALWAYS);

        return grid;
    }

    /**
     * Cria o GridPane para Dados de Endereço.
     */
    private GridPane createEnderecoGrid() {
        GridPane grid = new GridPane();
        grid.setVgap(8);
        grid.setHgap(15);
        grid.setPadding(new Insets(10));
        grid.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        // Linha 0: Endereço (Ocupando 3 colunas)
        grid.add(new Label("Endereço:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 0);
        // The field starts at column 1 and spans three columns, so Número fits in columns 4 and 5
        // on the same row.
        grid.add(txtend, 1, 0, 3, 1); // Ocupa colunas 1, 2, 3
        GridPane.setHgrow(txtend, Priority.ALWAYS);

        // Número (Coluna 4/5)
        grid.add(new Label("Número:") {{ setStyle(LABEL_STYLE_DARK); }}, 4, 0);
        grid.add(txtnumero, 5, 0);
        GridPane.setHgrow(txtnumero, Priority.ALWAYS);

        // Linha 1: Bairro | Cidade | UF
        grid.add(new Label("Bairro:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 1);
        grid.add(txtbairro, 1, 1);
        GridPane.setHgrow(txtbairro, Priority.ALWAYS);

        grid.add(new Label("Cidade:") {{ setStyle(LABEL_STYLE_DARK); }}, 2, 1);
        grid.add(txtcidade, 3, 1);
        GridPane.setHgrow(txtcidade, Priority.ALWAYS);

        grid.add(new Label("UF:") {{ setStyle(LABEL_STYLE_DARK); }}, 4, 1);
        grid.add(uf, 5, 1);
        GridPane.setHgrow(uf, Priority.ALWAYS);

        // Linha 2: CEP | Referência
        grid.add(new Label("CEP:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 2);
        grid.add(txtcep, 1, 2);
        GridPane.setHgrow(txtcep, Priority.ALWAYS);

        grid.add(new Label("Referência:") {{ setStyle(LABEL_STYLE_DARK); }}, 2, 2);
        // Spans columns 3 to 5, lining up with the right edge of the Número and UF fields.
        grid.add(txtreferencia, 3, 2, 3, 1); // Ocupa colunas 3, 4, 5
        GridPane.setHgrow(txtreferencia, Priority.ALWAYS);

        return grid;
    }

    /**
     * Cria o VBox (sub-painel) para Dados de Contato.
     */
    private VBox createContatoGrid() {
        VBox vbox = new VBox(8);
        vbox.setPadding(new Insets(10));
        vbox.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        vbox.getChildren().addAll(
            new Label("DADOS DE CONTATO:") {{ setStyle(LABEL_STYLE_DARK); }},

            new HBox(15, new Label("E-mail:") {{ setStyle(LABEL_STYLE_DARK); }}, txtemail) {{
                HBox.setHgrow(txtemail, Priority.ALWAYS);
            }},

            new HBox(15, new Label("Telefone 1:") {{ setStyle(LABEL_STYLE_DARK); }}, txttelefone) {{
                HBox.setHgrow(txttelefone, Priority.ALWAYS);
            }},

            new HBox(15, new Label("Telefone 2:") {{ setStyle(LABEL_STYLE_DARK); }}, txtfone2) {{
                HBox.setHgrow(txtfone2, Priority.ALWAYS);
            }},

            new HBox(15, new Label("Caixa Postal:") {{ setStyle(LABEL_STYLE_DARK); }}, txtcaixa) {{
                HBox.setHgrow(txtcaixa, Priority.ALWAYS);
            }}
        );

        return vbox;
    }

    /**
     * Cria o painel de Logo com o botão de seleção.
     */
    private VBox createLogoPanel(Button selectButton) {
        VBox panel = new VBox(5, img, selectButton);
        panel.setAlignment(Pos.CENTER);
        return panel;
    }

    // -------------------------------------------------------------------------
    // --- LÓGICA DE DADOS ---
    // -------------------------------------------------------------------------

    private void carregarDadosExistentes() {
        // Loading is queued on the FX thread, so it runs after the constructor returns. All fields
        // already exist by then, because createLayout ran first.
        Platform.runLater(() -> {
            Optional<Empresa> optEmpresa = empresaDao.dadosDaEmpresa();

            if (optEmpresa.isPresent()) {
                this.empresa = optEmpresa.get();

                // Missing parts are replaced by empty instances, so the field mapping below needs
                // no null checks.
                PessoaJuridica pj = this.empresa.getPessoaJuridica() != null ? this.empresa.getPessoaJuridica() : new PessoaJuridica();
                Contato c = this.empresa.getContato() != null ? this.empresa.getContato() : new Contato();
                // The form shows the address of type "PRINCIPAL", the one saving looks up, or else the
                // first address in the list.
                Endereco e = this.empresa.getEnderecos().stream().filter(x -> "PRINCIPAL".equals(x.getTipo())).findFirst()
                        .orElse(this.empresa.getEnderecos().isEmpty() ? new Endereco() : this.empresa.getEnderecos().get(0));

                // Mapeamento dos Dados
                // ID (Não editável)
                txtid.setText(String.valueOf(this.empresa.getId()));

                // PessoaJuridica
                txtfantasia.setText(pj.getNomeFantasia());
                txtnome.setText(pj.getRazaosocial());
                txtcnpj.setText(pj.getCnpj());
                txtie.setText(pj.getIe());
                txtim.setText(pj.getIm());

                // Contato
                txtemail.setText(c.getEmail());
                txttelefone.setText(c.getTelefone1());
                txtfone2.setText(c.getTelefone2());
                txtcaixa.setText(c.getCaixaPostal());

                // Endereco (o principal, ou o primeiro da lista)
                txtend.setText(e.getEndereco());
                txtnumero.setText(String.valueOf(e.getNumero()));
                txtbairro.setText(e.getBairro());
                txtcidade.setText(e.getCidade());
                txtcep.setText(e.getCep());
                // A stored UF of null keeps the current selection, which at first is the default
                // "MA".
                if (e.getUf() != null) {
                    uf.setValue(e.getUf());
                }
                txtreferencia.setText(e.getReferencia());

                // Logo (CONVERSÃO BLOB -> ARQUIVO TEMP)
                if (this.empresa.getFotoLogo() != null && this.empresa.getFotoLogo().length > 0) {
                    try {
                        this.fotoLogoPath = salvarBytesEmArquivoTemporario(this.empresa.getFotoLogo());
                        mostrarFotoNoPainel();
                    } catch (IOException ex) {
                        LOGGER.log(Level.SEVERE, "Erro ao carregar logo da empresa do BLOB.", ex);
                        this.fotoLogoPath = "";
                        mostrarFotoNoPainel();
                    }
                } else {
                    this.fotoLogoPath = "";
                    mostrarFotoNoPainel();
                }

                // Configuração dos Botões: CRIAÇÃO desabilitada, ATUALIZAÇÃO habilitada
                btnCadastrarEmpresa.setDisable(true);
                btnAtualiza.setDisable(false);

            } else {
                // Cenário: Nenhuma empresa
                btnCadastrarEmpresa.setDisable(false);
                btnAtualiza.setDisable(true);
            }
        });
    }

    /**
     * Registra ou atualiza os dados da empresa, usando BLOB para a logo.
     */
    private void registrarOuAtualizarEmpresa(boolean isUpdate) {
        // Only Nome Fantasia and CNPJ are required, and text that is only spaces counts as empty.
        if (txtfantasia.getText().trim().isEmpty() || txtcnpj.getText().trim().isEmpty()) {
            new Alert(Alert.AlertType.WARNING, "Preencha Nome Fantasia e CNPJ.").showAndWait();
            return;
        }

        try {
            // Fluxo de ATUALIZAÇÃO deve reutilizar a entidade carregada
            if (isUpdate && this.empresa == null) {
                // An update with nothing loaded fetches the company first. If none is found, the
                // Exception thrown here goes to the general handler below, which shows its
                // message.
                this.empresa = empresaDao.dadosDaEmpresa()
                        .orElseThrow(() -> new Exception("Empresa não encontrada para atualização."));
            }

            // Garante instâncias de Contato e PessoaJuridica (do objeto Empresa carregado ou novo)
            Empresa emp = isUpdate ? this.empresa : new Empresa();

            PessoaJuridica pj = emp.getPessoaJuridica() != null ? emp.getPessoaJuridica() : new PessoaJuridica();
            Contato contato = emp.getContato() != null ? emp.getContato() : new Contato();

            // 1. Mapeamento de PessoaJuridica (CNPJ, IE, Fantasia)
            pj.setRazaosocial(txtnome.getText());
            pj.setIe(txtie.getText());
            pj.setIm(txtim.getText());
            pj.setNomeFantasia(txtfantasia.getText());
            pj.setCnpj(txtcnpj.getText());

            // 2. Mapeamento de Empresa
            emp.setPessoaJuridica(pj);

            // 3. Mapeamento de Contato
            contato.setEmail(txtemail.getText());
            contato.setTelefone1(txttelefone.getText());
            contato.setTelefone2(txtfone2.getText());
            contato.setCaixaPostal(txtcaixa.getText());

            // Garante que o Contato está setado na Empresa
            emp.setContato(contato);

            // 4. Mapeamento de Endereco

            // Converte o campo número da tela
            int numero = txtnumero.getText().trim().isEmpty() ? 0 : Integer.parseInt(txtnumero.getText().trim());

            // Tentativa de encontrar o endereço principal existente
            Optional<Endereco> principalOpt = emp.getEnderecos().stream()
                    .filter(e -> "PRINCIPAL".equals(e.getTipo()))
                    .findFirst();

            Endereco endereco;
            if (principalOpt.isPresent()) {
                endereco = principalOpt.get();
            } else {
                // Cria um novo endereço principal
                endereco = new Endereco();
                // Adiciona à lista, ao lado dos endereços de outros tipos
                emp.getEnderecos().add(endereco);
            }

            // Preenche o objeto Endereco
            endereco.setEndereco(txtend.getText());
            endereco.setNumero(numero);
            endereco.setCidade(txtcidade.getText());
            endereco.setUf(uf.getValue());
            endereco.setCep(txtcep.getText());
            endereco.setBairro(txtbairro.getText());
            endereco.setReferencia(txtreferencia.getText());
            // The type is forced to "PRINCIPAL" so that the next save finds this same address
            // through the filter above.
            endereco.setTipo("PRINCIPAL");
            // Mantém a relação bidirecional
            endereco.setEmpresa(emp);


            // 5. Conversão da logo (CONVERSÃO BLOB)
            if (this.fotoLogoPath != null && !this.fotoLogoPath.isEmpty()) {
                // lerBytesDoCaminho returns null when the file no longer exists, so in that case
                // the save also clears the logo.
                emp.setFotoLogo(lerBytesDoCaminho(this.fotoLogoPath));
            } else {
                emp.setFotoLogo(null);
            }

            // 6. Persistência
            empresaDao.registrarEmpresa(emp);

            new Alert(Alert.AlertType.INFORMATION, isUpdate ? "Dados atualizados!" : "Empresa cadastrada!").showAndWait();

            // Recarrega para atualizar o estado da UI (botões, ID gerado)
            carregarDadosExistentes();

        } catch (NumberFormatException e) {
            new Alert(Alert.AlertType.ERROR, "Erro: O campo 'Número' deve ser um valor numérico válido.").showAndWait();
        } catch (IOException e) {
            new Alert(Alert.AlertType.ERROR, "Erro de I/O ao processar a logo: " + e.getMessage()).showAndWait();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro ao registrar/atualizar dados da empresa.", e);
            new Alert(Alert.AlertType.ERROR, "Erro: " + e.getMessage()).showAndWait();
        }
    }

    /**
     * Abre o FileChooser para selecionar a imagem.
     */
    private void selecionarLogo() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Selecione a imagem da logo");
        fileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Imagens", "*.png", "*.jpg", "*.jpeg")
        );

        // The file dialog belongs to this screen.
        File file = fileChooser.showOpenDialog(this);

        if (file != null) {
            // Only the path is kept. The bytes are read when saving.
            this.fotoLogoPath = file.getAbsolutePath();
            mostrarFotoNoPainel();
        }
    }

    /**
     * Carrega a imagem do caminho (temporário ou seleção) e exibe no Label 'img'.
     */
    private void mostrarFotoNoPainel() {
        // The path is read when the queued task runs, so the latest value of fotoLogoPath is the
        // one shown.
        Platform.runLater(() -> {
            // A null path or a missing file puts the placeholder text back.
            if (this.fotoLogoPath != null && new File(this.fotoLogoPath).exists()) {
                try (FileInputStream entrada = new FileInputStream(this.fotoLogoPath)) {
                    // Tenta criar a imagem a partir do caminho do arquivo (temporário ou selecionado)
                    Image image = new Image(entrada, 160, 90, true, true);
                    img.setGraphic(new ImageView(image));
                    img.setText(""); // Limpa o texto do placeholder
                } catch (IOException e) {
                    img.setText("Erro ao carregar imagem");
                    img.setGraphic(null);
                }
            } else {
                // This must stay the same as the placeholder text set in createLayout.
                img.setText("Tamanho: 160x90 px");
                img.setGraphic(null);
            }
        });
    }
}
