/*
 * Resizable window, sized to 70% by 80% of the primary screen's visible area, that lists orders
 * not marked CANCELADO or FATURADO. It shows send progress in a bar and lets the user abort the
 * SincronizadorPedidos. The constructor builds the layout, loads the orders, binds tableData to
 * the table and only then starts the synchronizer, which holds a reference to this window. The
 * progress bar is a static field, so the static setProgress works from any thread and targets the
 * bar of the most recently built window. Table rows are String arrays of id, client name and
 * status.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.PedidoDao;
import com.quatenex.gdv.model.Pedido;
import com.quatenex.gdv.utilitarios.SincronizadorPedidos;

import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class TelaSincronizacaoPedidosRemoto extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaSincronizacaoPedidosRemoto.class.getName());

    // Cores
    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";

    // Estilos
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: #2D3276; -fx-font-weight: bold;";
    private static final String TABLE_HEADER_STYLE = "-fx-background-color: #FFE600; -fx-text-fill: #2D3276; -fx-font-weight: bold; -fx-alignment: CENTER;";
    private static final String BUTTON_STYLE = "-fx-background-radius: 5; -fx-padding: 8 15 8 15; -fx-font-weight: bold;";

    // Componentes da Interface
    private TableView<String[]> tabelaPedidos;
    /**
     * Shared by every instance and reassigned by each createLayout call. setProgress reads
     * whatever bar was assigned last.
     */
    public static ProgressBar progress;

    // Dados
    private ObservableList<String[]> tableData = FXCollections.observableArrayList();

    // DAO
    private final PedidoDao pedidoDao = new PedidoDao();
    // Envio dos pendentes ao sistema principal, iniciado com a tela
    private final SincronizadorPedidos sincronizador = new SincronizadorPedidos(this);

    public TelaSincronizacaoPedidosRemoto() {
        super();
        this.setTitle("Sincronização de Pedidos Remotos");

        VBox mainLayout = createLayout();

        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        // getVisualBounds excludes areas such as taskbars. With a visible area of 1920 by 1040,
        // the window is 1344 by 832.
        double width = screenBounds.getWidth() * 0.7;
        double height = screenBounds.getHeight() * 0.8;

        Scene scene = new Scene(mainLayout, width, height);
        this.setScene(scene);
        this.setResizable(true);
        this.centerOnScreen();

        // The rows are filled inside a runLater task, so they arrive after the constructor
        // returns. Binding the same list right below still lets them appear.
        carregarPedidosPendentes();
        if (tabelaPedidos != null) {
            tabelaPedidos.setItems(tableData);
        }
        // Started last, so any progress or table updates from the synchronizer find the bar and
        // the bound table already in place.
        sincronizador.iniciar();
    }

    //Métodos de Ajuda
  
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

    private Button createStyledButton(String text, String imagePath, String bgColor, String textColor) {
        ImageView icon = getImageView(imagePath);
        Button button = new Button(text, icon);
        // The shared padding and radius come first, followed by the per-button colours.
        button.setStyle(BUTTON_STYLE + String.format("-fx-background-color: %s; -fx-text-fill: %s;", bgColor, textColor));

        button.setOnMouseEntered(e -> button.setOpacity(0.9));
        button.setOnMouseExited(e -> button.setOpacity(1.0));
        return button;
    }

    /**
     * Cria e configura a interface de utilizador.
     */
    private VBox createLayout() {

        // Each window builds a new bar and overwrites the static reference, so earlier windows
        // stop receiving setProgress updates.
        progress = new ProgressBar();
        progress.setPrefWidth(Double.MAX_VALUE);
        // The bar is indeterminate until a real value arrives.
        progress.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
        progress.setStyle("-fx-accent: " + PRIMARY_COLOR + ";");

        tabelaPedidos = new TableView<>();
        // The constrained policy stretches the columns to fill the table width. CLIENTE has no
        // bounds, so it absorbs most of the extra space.
        tabelaPedidos.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabelaPedidos.setPlaceholder(new Label("Nenhum pedido na fila de sincronização."));
        tabelaPedidos.setStyle("-fx-base: white; -fx-selection-bar: " + PRIMARY_COLOR + "; -fx-selection-bar-text: " + SECONDARY_COLOR + ";");

        // Configurar Colunas da Tabela
        TableColumn<String[], String> colId = new TableColumn<>("ID");
        // The cell factories read fixed indexes 0, 1 and 2, so every row must have at least three
        // elements, including rows passed to atualizarTabela.
        colId.setCellValueFactory(data -> new SimpleStringProperty(data.getValue()[0]));
        colId.setMinWidth(60.0);
        colId.setMaxWidth(80.0);

        TableColumn<String[], String> colCliente = new TableColumn<>("CLIENTE");
        colCliente.setCellValueFactory(data -> new SimpleStringProperty(data.getValue()[1]));

        TableColumn<String[], String> colStatus = new TableColumn<>("STATUS");
        colStatus.setCellValueFactory(data -> new SimpleStringProperty(data.getValue()[2]));
        colStatus.setMinWidth(120.0);

        tabelaPedidos.getColumns().addAll(colId, colCliente, colStatus);

        tabelaPedidos.getColumns().forEach(col -> col.setStyle(TABLE_HEADER_STYLE));

        Button btnAbortar = createStyledButton("Abortar Sincronização", "/img/easy_fechar_janela.png", SECONDARY_COLOR, "white");

        btnAbortar.setOnAction(e -> {
            // Stops the sending, sets the bar to zero with the primary colour, then warns the user.
            sincronizador.abortar();
            // 0.0 falls into setProgress's final branch, so the bar shows empty with the primary
            // colour.
            setProgress(0.0);

            new Alert(Alert.AlertType.WARNING, "Sincronização abortada.", ButtonType.OK).showAndWait();
        });

        // Organização Principal

        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(15));
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        HBox controlBox = new HBox(btnAbortar);
        controlBox.setAlignment(Pos.CENTER_RIGHT);

        mainLayout.getChildren().addAll(
                new Label("STATUS DE ENVIO") {
                {
                    setStyle(LABEL_STYLE_DARK);
                }
                },
                progress,
                tabelaPedidos,
                controlBox
        );

        // The table takes all extra vertical space, while the label, bar and buttons keep their
        // preferred heights.
        VBox.setVgrow(tabelaPedidos, Priority.ALWAYS);

        return mainLayout;
    }

    /**
     * Atualiza a barra de progresso na thread da interface.
     *
     * @param value O valor do progresso (1.0 concluído, negativo indica erro).
     */
    public static void setProgress(double value) {
        Platform.runLater(() -> {
            // Null before any window is built, in which case the call does nothing.
            if (progress != null) {
                progress.setProgress(value);

                if (value == 1.0) {
                    progress.setStyle("-fx-accent: green;");
                } else if (value < 0.0) {
                    progress.setStyle("-fx-accent: red;");
                } else {
                    progress.setStyle("-fx-accent: " + PRIMARY_COLOR + ";");
                }
            }
        });
    }

    //Substitui os dados da tabela de status de pedidos.
    public void atualizarTabela(ObservableList<String[]> novosDados) {

        tableData.setAll(novosDados);
    }

    public void carregarPedidosPendentes() {
        // The DAO query runs on the calling thread. From the constructor that is the JavaFX
        // thread, because Stage objects must be created there. Only the row building is deferred.
        List<Pedido> todosPedidos = pedidoDao.listaPedidos();

        Platform.runLater(() -> {
            // Clearing first makes a reload replace the rows rather than append to them.
            tableData.clear();

            if (tabelaPedidos != null) {
                // Restores the generic message, since an earlier load may have left the "pendente"
                // variant in place.
                tabelaPedidos.setPlaceholder(new Label("Nenhum pedido na fila de sincronização."));
            }

            // With no orders at all, the generic placeholder stays and the log line below is
            // skipped.
            if (todosPedidos.isEmpty()) {
                return;
            }

            List<Pedido> pendentes = todosPedidos.stream()
                    .filter(pedido -> {
                        // A null status counts as PENDENTE and is kept. Upper-casing means
                        // "faturado" is filtered out just like "FATURADO".
                        String status = pedido.getStatus() != null ? pedido.getStatus().toUpperCase() : "PENDENTE";
                        // Filtra customizado: mostra tudo, exceto CANCELADO ou FATURADO
                        return !"CANCELADO".equals(status) && !"FATURADO".equals(status);
                    })
                    .collect(Collectors.toList());

            for (Pedido p : pendentes) {

                // Uses the trade name of the pessoa jurídica when both it and the name exist,
                // otherwise the apelido. With no client the name is "N/D", and a null apelido also
                // ends up as "N/D" below.
                String clienteNome = p.getCliente() != null
                        ? (p.getCliente().getPessoaJuridica() != null && p.getCliente().getPessoaJuridica().getNomeFantasia() != null
                        ? p.getCliente().getPessoaJuridica().getNomeFantasia()
                        : p.getCliente().getApelido())
                        : "N/D";

                String status = p.getStatus() != null ? p.getStatus() : "PENDENTE";

                tableData.add(new String[]{
                    String.valueOf(p.getId()),
                    clienteNome != null ? clienteNome.toUpperCase() : "N/D",
                    status.toUpperCase()
                });
            }

            // Orders existed but all were filtered out, e.g. three orders all FATURADO, so the
            // more specific placeholder is shown.
            if (tableData.isEmpty() && tabelaPedidos != null) {
                tabelaPedidos.setPlaceholder(new Label("Nenhum pedido pendente de sincronização."));
            }

            LOGGER.log(Level.INFO, "Pedidos pendentes carregados: {0}", tableData.size());
        });
    }
}
