/*
 * Shows a point-of-sale window with a title and a bar holding the logged-in operator's login and
 * id, both copied from two static text fields of TelaMasterApp. The constructor builds the layout
 * before it fills the bar, because createLayout is what creates the label that setDadosDoOperador
 * writes to.
 */
package com.quatenex.gdv.telas;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Janela do PDV. Por enquanto mostra apenas o operador logado, lido dos rótulos estáticos de
 * {@link TelaMasterApp}.
 */
public class TelaMasterVenda extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaMasterVenda.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";

    private Label lblOperador;

    public TelaMasterVenda() {
        setTitle("PDV - Ponto de Venda");

        // The icon is optional. A missing resource gives a null stream and the window simply has
        // no icon, while a read error is logged and construction goes on.
        try (InputStream is = getClass().getResourceAsStream("/img/easy_icon.png")) {
            if (is != null) {
                getIcons().add(new Image(is));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar ícone da aplicação.", e);
        }

        setScene(new Scene(createLayout()));

        // The window takes 70% of the width and 80% of the height of the primary screen's usable
        // area, so a 1920x1040 area gives a 1344x832 window.
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        setWidth(screenBounds.getWidth() * 0.7);
        setHeight(screenBounds.getHeight() * 0.8);
        centerOnScreen();

        // This call must come after setScene(createLayout()), since lblOperador is only created
        // there; calling it earlier would throw a NullPointerException.
        setDadosDoOperador();
    }

    private VBox createLayout() {
        Label titulo = new Label("PONTO DE VENDA");
        titulo.setStyle("-fx-font-size: 20px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";");

        // The label is kept in a field so that setDadosDoOperador can rewrite it later.
        lblOperador = new Label();
        lblOperador.setStyle("-fx-font-size: 14px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";");

        HBox barraOperador = new HBox(lblOperador);
        barraOperador.setAlignment(Pos.CENTER_LEFT);
        barraOperador.setPadding(new Insets(8, 12, 8, 12));
        barraOperador.setStyle("-fx-background-color: " + PRIMARY_COLOR + "; -fx-background-radius: 5;");

        VBox layout = new VBox(15, titulo, barraOperador);
        layout.setPadding(new Insets(20));
        layout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        return layout;
    }

    /**
     * Atualiza o rótulo do operador com o login e o id atuais de {@link TelaMasterApp}. Chamado
     * também pela TelaLogin após a troca de usuário.
     */
    public void setDadosDoOperador() {
        // The text fields are read on each call, so the bar shows whatever TelaMasterApp holds at
        // that moment; login "admin" with id "1" gives "Operador: admin (ID 1)".
        lblOperador.setText("Operador: " + TelaMasterApp.txtinfoUser.getText()
                + " (ID " + TelaMasterApp.txtinfoUserId.getText() + ")");
    }
}
