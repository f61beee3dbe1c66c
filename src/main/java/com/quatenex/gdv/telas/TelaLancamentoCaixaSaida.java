package com.quatenex.gdv.telas;

import javafx.stage.Stage;

/**
 * Diálogo que lança uma saída no caixa; o valor digitado é gravado negativo.
 */
public class TelaLancamentoCaixaSaida extends TelaLancamentoCaixaEntrada {

    /**
     * Com modal true bloqueia a aplicação até ser fechado.
     */
    public TelaLancamentoCaixaSaida(Stage owner, boolean modal) {
        super(owner, modal, "SAIDA");
    }
}
