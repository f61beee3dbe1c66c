/*
 * Loads one cash entry by id, saves entries and lists all of them, each call in its own session.
 */
package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Lancamento;

import java.util.List;
import java.util.Optional;

/**
 * Acesso aos lançamentos de caixa.
 */
public class LancamentoDao {

    public Optional<Lancamento> getLancamento(long id) {
        return Persistencia.busca(Lancamento.class, id);
    }

    public void salva(Lancamento lancamento) {
        Persistencia.salva(lancamento);
    }

    public List<Lancamento> listaLancamentos() {
        // Newest first: two entries on the same day at 10:00 and 15:30 come back as 15:30, then
        // 10:00.
        return Persistencia.lista("FROM Lancamento l ORDER BY l.data DESC, l.hora DESC", Lancamento.class);
    }
}
