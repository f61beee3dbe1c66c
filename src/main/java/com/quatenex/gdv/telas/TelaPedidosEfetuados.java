/*
 * Lists every order returned by PedidoDao.listaPedidos in a table and prints the selected one
 * through GeraRelatorioUtil. The constructor builds the layout, sizes the window and only then
 * loads the rows, because carregaPedidos and imprimePedido both use the table that createLayout
 * creates. Each Pedido becomes a PedidoFX row whose values PropertyValueFactory finds by the
 * property names given to criarColuna, so those names must keep matching the getters. Printing
 * passes only the selected row's id.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.PedidoDao;
import com.quatenex.gdv.model.Pedido;
import com.quatenex.gdv.relatorios.GeraRelatorioUtil;
import com.quatenex.gdv.utilitarios.MonetaryUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleObjectProperty;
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
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Lista dos pedidos efetuados, com a impressão do pedido selecionado em PDF.
 */
public class TelaPedidosEfetuados extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaPedidosEfetuados.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";

    /** Formato das datas mostradas nas tabelas (dd/MM/yyyy). */
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * The table is created in createLayout, filled by carregaPedidos and read by imprimePedido.
     */
    private TableView<PedidoFX> tabela;

    /** Linha da tabela de pedidos. */
    public static class PedidoFX {

        private final SimpleObjectProperty<Long> id;
        private final SimpleStringProperty data;
        private final SimpleStringProperty cliente;
        private final SimpleStringProperty vendedor;
        private final SimpleStringProperty tipo;
        private final SimpleStringProperty status;
        private final SimpleObjectProperty<BigDecimal> total;

        public PedidoFX(Pedido p) {
            this.id = new SimpleObjectProperty<>(p.getId());
            // A missing date, client or seller becomes "-" or "N/D", so the cells never
            // dereference a null entity.
            this.data = new SimpleStringProperty(p.getDataPedido() != null ? DATE_FORMATTER.format(p.getDataPedido()) : "-");
            this.cliente = new SimpleStringProperty(p.getCliente() != null ? p.getCliente().getApelido() : "N/D");
            this.vendedor = new SimpleStringProperty(p.getVendedor() != null ? p.getVendedor().getNome() : "N/D");
            // Type and status are copied as they are, so a null value shows as an empty cell.
            this.tipo = new SimpleStringProperty(p.getTipoPedido());
            this.status = new SimpleStringProperty(p.getStatus());
            // A missing total becomes zero, so the currency cell always has a number to format.
            this.total = new SimpleObjectProperty<>(p.getTotal() != null ? p.getTotal() : BigDecimal.ZERO);
        }

        /**
         * PropertyValueFactory finds these getters by name, so "id" resolves to getId. A renamed
         * getter leaves its column empty rather than failing.
         */
        public Long getId() { return id.get(); }
        public String getData() { return data.get(); }
        public String getCliente() { return cliente.get(); }
        public String getVendedor() { return vendedor.get(); }
        public String getTipo() { return tipo.get(); }
        public String getStatus() { return status.get(); }
        public BigDecimal getTotal() { return total.get(); }
    }

    /** Abre a tela com todos os pedidos, do mais recente ao mais antigo. */
    public TelaPedidosEfetuados() {
        setTitle("Pedidos Efetuados");
        // getImageView returns null when the resource is missing. The icon uses the full-size
        // Image, because the 16x16 fit applies only to the view.
        ImageView icone = getImageView("/img/easy_icon.png");
        if (icone != null) {
            getIcons().add(icone.getImage());
        }
        setScene(new Scene(createLayout()));

        // The window uses the same 70% by 80% sizing of the primary screen's usable area as the
        // sales window.
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        setWidth(screenBounds.getWidth() * 0.70);
        setHeight(screenBounds.getHeight() * 0.80);
        centerOnScreen();

        // The rows load last, once the table exists inside the scene.
        carregaPedidos();
    }

    private VBox createLayout() {
        Label titleLabel = new Label("PEDIDOS EFETUADOS");
        titleLabel.setStyle("-fx-font-size: 16px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";");

        tabela = new TableView<>();
        // With the constrained policy the columns share the table's width, so there is no
        // horizontal scrollbar.
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabela.setPlaceholder(new Label("Nenhum pedido encontrado."));
        tabela.setStyle("-fx-base: white; -fx-control-inner-background: white; "
                + "-fx-selection-bar: " + PRIMARY_COLOR + "; -fx-selection-bar-text: " + SECONDARY_COLOR + ";");

        // The total column is built apart from the others because it needs its own cell factory to
        // show currency.
        TableColumn<PedidoFX, BigDecimal> total = criarColuna("Total", "total");
        total.setCellFactory(tc -> new TableCell<PedidoFX, BigDecimal>() {
            @Override
            protected void updateItem(BigDecimal item, boolean empty) {
                // Cells are reused as the table scrolls, so super.updateItem runs first and empty
                // or null items clear the text; otherwise a stale value would stay in the cell.
                super.updateItem(item, empty);
                setText(empty || item == null ? null : MonetaryUtils.formatCurrency(item));
                setAlignment(Pos.CENTER_RIGHT);
            }
        });
        // The order of this list is the order in which the columns appear, with the total last.
        tabela.getColumns().addAll(List.of(
                criarColuna("ID", "id"),
                criarColuna("Data", "data"),
                criarColuna("Cliente", "cliente"),
                criarColuna("Vendedor", "vendedor"),
                criarColuna("Tipo", "tipo"),
                criarColuna("Status", "status"),
                total));
        tabela.getColumns().forEach(col -> col.setStyle("-fx-background-color: " + PRIMARY_COLOR + ";"
                + "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-alignment: CENTER;"));

        // If the print icon fails to load, the graphic is null and the button shows only its text.
        Button btnImprimir = new Button("Imprimir Pedido", getImageView("/img/easy_print.png"));
        btnImprimir.setStyle("-fx-background-color: " + SECONDARY_COLOR + "; -fx-text-fill: white; -fx-font-weight: bold; "
                + "-fx-font-size: 13px; -fx-background-radius: 5; -fx-padding: 8 15 8 15;");
        btnImprimir.setMinHeight(35);
        btnImprimir.setOnMouseEntered(e -> btnImprimir.setOpacity(0.9));
        btnImprimir.setOnMouseExited(e -> btnImprimir.setOpacity(1.0));
        btnImprimir.setOnAction(e -> imprimePedido());

        HBox bottomBox = new HBox(btnImprimir);
        bottomBox.setAlignment(Pos.CENTER_RIGHT);

        VBox mainLayout = new VBox(10, titleLabel, tabela, bottomBox);
        mainLayout.setPadding(new Insets(15));
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        // The table takes all the extra height, which keeps the print button at the bottom.
        VBox.setVgrow(tabela, Priority.ALWAYS);
        return mainLayout;
    }

    private void carregaPedidos() {
        // If the DAO throws partway through, the rows added before the failure are still shown.
        // The error placeholder appears only when no rows were added.
        ObservableList<PedidoFX> data = FXCollections.observableArrayList();
        try {
            for (Pedido p : new PedidoDao().listaPedidos()) {
                data.add(new PedidoFX(p));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro ao carregar a lista de pedidos.", e);
            tabela.setPlaceholder(new Label("Erro ao carregar os pedidos."));
        }
        // The table receives a list even after a failure, so it never keeps an old or missing one.
        tabela.setItems(data);
    }

    private void imprimePedido() {
        PedidoFX selecionado = tabela.getSelectionModel().getSelectedItem();
        // When no row is selected, a warning blocks until OK is pressed and nothing is printed.
        if (selecionado == null) {
            new Alert(Alert.AlertType.WARNING, "Selecione um pedido.", ButtonType.OK).showAndWait();
            return;
        }
        // Only the order id goes to the report generator.
        new GeraRelatorioUtil().geraRelatorioPedidoEfetuado(selecionado.getId());
    }

    /**
     * T is inferred from the variable that receives the column, which is how the total column gets
     * its BigDecimal type while sharing this helper.
     */
    private <T> TableColumn<PedidoFX, T> criarColuna(String titulo, String prop) {
        TableColumn<PedidoFX, T> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        return col;
    }

    /**
     * Returns null when the resource is missing or unreadable. The failure is logged at FINE, so
     * it is normally silent, and every caller has to accept null.
     */
    private ImageView getImageView(String path) {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(16);
                view.setFitWidth(16);
                return view;
            }
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Imagem não carregada: " + path, e);
        }
        return null;
    }
}
