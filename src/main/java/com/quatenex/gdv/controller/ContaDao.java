package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Conta;

import java.util.List;

/**
 * Acesso às contas a pagar e a receber.
 */
public class ContaDao {

    public void salva(Conta conta) {
        Persistencia.salva(conta);
    }

    /**
     * Contas do tipo informado ("PAGAR" ou "RECEBER"), por vencimento.
     */
    public List<Conta> listaContas(String tipo) {
        return Persistencia.lista("FROM Conta c WHERE c.tipo = :tipo ORDER BY c.vencimento", Conta.class, "tipo", tipo);
    }
}
