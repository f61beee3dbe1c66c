/*
 * The main window holds a menu bar that opens the other windows, a logo in the centre, and a
 * status line with the operator's login, id and the clock. Most menu items go through
 * handleWindowOpen, which builds the chosen window by reflection from its no-argument constructor.
 * The status labels, the instance reference and the tracked PDV window are static, so other
 * classes reach them without a reference to this window. The SetaHoraRealTime started here
 * delivers the time through setaHoraRealTimeApp and is stopped when this window is hidden.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.relatorios.GeraRelatorioUtil;
import com.quatenex.gdv.utilitarios.FabricaConexao;
import com.quatenex.gdv.utilitarios.SetaHoraRealTime;

import java.io.InputStream;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Janela principal, aberta pelo primeiro login: seus menus abrem todas as telas e a linha de
 * status mostra o operador e a hora, que {@link SetaHoraRealTime} atualiza a cada segundo.
 */
public class TelaMasterApp extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaMasterApp.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    private static final String LABEL_STYLE_STATUS = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";

    /**
     * Login e id do operador atual. Existem antes da janela: TelaLogin os preenche antes de abri-la
     * e a cada troca de usuário.
     */
    public static final Label txtinfoUser = new Label();
    /**
     * The status line puts these same nodes into its row. A JavaFX node can have only one parent,
     * so building another TelaMasterApp moves them into the newer window.
     */
    public static final Label txtinfoUserId = new Label();
    /**
     * Written only through setaHoraRealTimeApp, on the JavaFX thread.
     */
    private static final Label txthora = new Label();

    /**
     * Set by each constructor call, so it refers to the most recently built main window.
     */
    private static TelaMasterApp instance;
    /**
     * Set when handleWindowOpen opens a TelaMasterVenda, and reset to null when that window is
     * hidden.
     */
    private static TelaMasterVenda telaMasterVendaPDV;

    private final SetaHoraRealTime relogio = new SetaHoraRealTime();

    public TelaMasterApp() {
        instance = this;
        setTitle("QuateNex | PDV OFFLine");
        // A missing icon resource is skipped; a failed read is logged and the window opens without
        // the icon.
        try (InputStream is = getClass().getResourceAsStream("/img/easy_icon.png")) {
            if (is != null) {
                getIcons().add(new Image(is));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar ícone da janela principal.", e);
        }

        Label logo = new Label("PDVOffline", getImageView("/img/easy_shop.png", 64));
        logo.setStyle("-fx-font-size: 48px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";");

        BorderPane root = new BorderPane(logo);
        root.setTop(criarMenus());
        root.setBottom(criarLinhaDeStatus());
        root.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        // The scene takes 80% of the primary screen's usable area in each direction, e.g. 1600 by
        // 832 on a 2000 by 1040 area.
        setScene(new Scene(root, screenBounds.getWidth() * 0.8, screenBounds.getHeight() * 0.8));
        centerOnScreen();

        // The clock starts while the window is being built and stops once this window is hidden.
        relogio.start();
        setOnHidden(e -> relogio.stop());
        // Fechar a janela principal encerra o programa, mesmo com outras telas abertas.
        setOnCloseRequest(e -> Platform.exit());
    }

    private MenuBar criarMenus() {
        // Each entry pairs a caption and a 16-pixel icon with a Runnable. Screens with a
        // no-argument constructor open through handleWindowOpen.
        Menu cadastros = new Menu("Cadastros");
        cadastros.getItems().addAll(
                item("Usuários", "/img/easy_user.png", () -> handleWindowOpen(TelaCadastraUsuarios.class)),
                item("Funcionários", "/img/easy_colaborador.png", () -> handleWindowOpen(TelaFuncionariosCadastrados.class)),
                item("Produtos", "/img/easy_add.png", () -> handleWindowOpen(TelaCadastroProduto.class)),
                item("Categorias", "/img/easy_mais.png", () -> handleWindowOpen(TelaCategoria.class)),
                item("Caixas", "/img/easy_salvar.png", () -> handleWindowOpen(TelaCadastroCaixa.class)));

        Menu vendas = new Menu("Vendas");
        vendas.getItems().addAll(
                item("Venda PDV", "/img/easy_shop.png", () -> handleWindowOpen(TelaMasterVenda.class)),
                item("Pedidos Efetuados", "/img/easy_search.png", () -> handleWindowOpen(TelaPedidosEfetuados.class)),
                item("Sincronização", "/img/easy_atualizar.png", () -> handleWindowOpen(TelaSincronizacaoPedidosRemoto.class)));

        Menu financeiro = new Menu("Financeiro");
        // Lançar Conta builds TelaLancamentoContas directly, because its constructor takes an
        // owner and a modal flag that the no-argument path of handleWindowOpen cannot supply.
        financeiro.getItems().addAll(
                item("Caixa", "/img/easy_check.png", () -> handleWindowOpen(TelaMasterCaixa.class)),
                item("Caixa Diário", "/img/easy_edit.png", () -> handleWindowOpen(TelaCaixaDiario.class)),
                item("Contas", "/img/easy_search.png", () -> handleWindowOpen(TelaContas.class)),
                item("Lançar Conta", "/img/easy_add.png", () -> new TelaLancamentoContas(this, true).show()),
                item("Cheques", "/img/easy_check.png", () -> handleWindowOpen(TelaCheque.class)),
                item("Crediário", "/img/easy_user.png", () -> handleWindowOpen(TelaDetalheCrediario.class)));

        Menu relatorios = new Menu("Relatórios");
        // Produtos e Serviços calls the report helper directly. Orçamentos goes through
        // geraRelatorioOrcamentos, which manages the connection and reports failures in an alert.
        relatorios.getItems().addAll(
                item("Caixa por período", "/img/easy_print.png", () -> handleWindowOpen(TelaPeriodoRelatorioCaixa.class)),
                item("Produtos e Serviços", "/img/easy_print.png", () -> new GeraRelatorioUtil().geraRelatorioProdutosServicos()),
                item("Orçamentos", "/img/easy_print.png", this::geraRelatorioOrcamentos));

        Menu configuracoes = new Menu("Configurações");
        configuracoes.getItems().addAll(
                item("Dados do Sistema", "/img/easy_edit.png", () -> handleWindowOpen(TelaDadosGeralSistema.class)),
                item("Backup / Restore", "/img/easy_backup.png", () -> handleWindowOpen(TelaBackupRestore.class)));

        Menu ajuda = new Menu("Ajuda");
        ajuda.getItems().addAll(
                item("Manual", "/img/easy_search.png", () -> handleWindowOpen(TelaManualSistema.class)),
                item("Atualizações", "/img/easy_baixar.png", () -> handleWindowOpen(TelaAtualizacoes.class)),
                item("Sobre", "/img/easy_icon.png", () -> handleWindowOpen(TelaAbout.class)));

        MenuBar menuBar = new MenuBar(cadastros, vendas, financeiro, relatorios, configuracoes, ajuda);
        menuBar.setStyle("-fx-background-color: " + PRIMARY_COLOR + ";");
        return menuBar;
    }

    /**
     * A missing icon leaves a text-only item; the Runnable runs on each activation of the item.
     */
    private MenuItem item(String texto, String icone, Runnable acao) {
        MenuItem item = new MenuItem(texto, getImageView(icone, 16));
        item.setOnAction(e -> acao.run());
        return item;
    }

    private HBox criarLinhaDeStatus() {
        Label lblUsuario = new Label("Usuário:");
        Label lblId = new Label("ID:");
        // The same bold dark style is applied to the fixed captions and to the shared value
        // labels.
        for (Label label : new Label[]{lblUsuario, txtinfoUser, lblId, txtinfoUserId, txthora}) {
            label.setStyle(LABEL_STYLE_STATUS);
        }
        // A growing spacer that pushes the clock to the right end of the row.
        Region espaco = new Region();
        HBox.setHgrow(espaco, Priority.ALWAYS);

        HBox status = new HBox(8, lblUsuario, txtinfoUser, lblId, txtinfoUserId, espaco, txthora);
        status.setAlignment(Pos.CENTER_LEFT);
        status.setPadding(new Insets(6, 12, 6, 12));
        status.setStyle("-fx-background-color: " + PRIMARY_COLOR + ";");
        return status;
    }

    /**
     * size sets both the fit width and the fit height. The method returns null when the resource
     * is missing or unreadable.
     */
    private ImageView getImageView(String path, int size) {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitWidth(size);
                view.setFitHeight(size);
                return view;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Não foi possível carregar a imagem: {0}", path);
        }
        return null;
    }

    /**
     * Gera o relatório de orçamentos, abrindo e fechando a conexão como os demais relatórios.
     */
    private void geraRelatorioOrcamentos() {
        // Declared outside the try so finally can close it; if getConexao fails, conn is still
        // null when it reaches fecharConexao.
        Connection conn = null;
        try {
            conn = FabricaConexao.getConexao();
            new GeraRelatorioUtil().geraRelatorio("Orcamento", null, conn);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro ao gerar o relatório de orçamentos.", e);
            new Alert(Alert.AlertType.ERROR, "Erro ao gerar o relatório: " + e.getMessage(), ButtonType.OK).showAndWait();
        } finally {
            FabricaConexao.fecharConexao(conn);
        }
    }

    /**
     * Abre a tela da classe informada (construtor sem argumentos). Uma tela que é um Parent, e não
     * um Stage, ganha uma janela própria.
     */
    public void handleWindowOpen(Class<?> classe) {
        try {
            // A fresh instance on each call: the class must have a no-argument constructor, and
            // choosing the same menu item twice opens a second window.
            Object tela = classe.getDeclaredConstructor().newInstance();
            Stage janela;
            // A Stage is shown as it is. A Parent is placed in a new Stage owned by this window,
            // which keeps it above the main window, and it takes the main title.
            if (tela instanceof Stage) {
                janela = (Stage) tela;
            } else {
                janela = new Stage();
                janela.initOwner(this);
                janela.setTitle(getTitle());
                janela.setScene(new Scene((Parent) tela));
            }
            // Remembers the open PDV for getTelaMasterVendaPDV; hiding that window resets the
            // reference.
            if (tela instanceof TelaMasterVenda) {
                telaMasterVendaPDV = (TelaMasterVenda) tela;
                janela.setOnHidden(e -> telaMasterVendaPDV = null);
            }
            janela.show();
        } catch (ReflectiveOperationException e) {
            // For InvocationTargetException the cause is the exception thrown by the screen's
            // constructor, so its message is the one logged and shown.
            Throwable causa = e.getCause() != null ? e.getCause() : e;
            LOGGER.log(Level.SEVERE, "Erro ao abrir a tela " + classe.getSimpleName(), causa);
            new Alert(Alert.AlertType.ERROR, "Erro ao abrir a tela: " + causa.getMessage(), ButtonType.OK).showAndWait();
        }
    }

    /**
     * Mostra a hora na linha de status; chamado pela thread de SetaHoraRealTime.
     */
    public static void setaHoraRealTimeApp(String hora) {
        // Labels may only be changed on the JavaFX thread, so the update is queued there.
        Platform.runLater(() -> txthora.setText(hora));
    }

    /** O PDV aberto, ou null. */
    public static TelaMasterVenda getTelaMasterVendaPDV() {
        // Null until a PDV is opened through handleWindowOpen, and null again after it is hidden.
        return telaMasterVendaPDV;
    }

    public static TelaMasterApp getTelaMasterAppInstance() {
        // The last TelaMasterApp built, or null before the first one is built.
        return instance;
    }
}
