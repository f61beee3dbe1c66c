/*
 * Reads and writes cash registers and their daily closings through Persistencia, each call in its
 * own session. Closings come back newest date first, with their Caixa already loaded.
 */
package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Caixa;
import com.quatenex.gdv.model.CaixaDiario;

import java.util.List;

/**
 * Acesso aos caixas e aos fechamentos diários.
 */
public class CaixaDao {

    public List<Caixa> listaCaixa() {
        return Persistencia.lista("FROM Caixa c ORDER BY c.id", Caixa.class);
    }

    public void salvaCaixa(Caixa caixa) {
        Persistencia.salva(caixa);
    }

    public List<CaixaDiario> listaCaixaDiario() {
        return Persistencia.lista("FROM CaixaDiario c ORDER BY c.dataCaixa DESC", CaixaDiario.class);
    }
}
