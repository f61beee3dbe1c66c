package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Pagamento;

/**
 * Acesso aos pagamentos de crediário.
 */
public class PagamentosDao {

    public void savePgto(Pagamento pagamento) {
        Persistencia.salva(pagamento);
    }
}
