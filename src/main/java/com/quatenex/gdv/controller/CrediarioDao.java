/*
 * Looks up credit sales by id, or by the client's CPF oldest first. The CPF query goes through
 * cliente, so a sale without a client never matches.
 */
package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Crediario;

import java.util.List;
import java.util.Optional;

/**
 * Acesso aos crediários, com cliente e pagamentos carregados.
 */
public class CrediarioDao {

    public Optional<Crediario> getCrediarioById(long id) {
        return Persistencia.busca(Crediario.class, id);
    }

    public List<Crediario> listaPorCpf(String cpf) {
        return Persistencia.lista("FROM Crediario c WHERE c.cliente.cpf = :cpf ORDER BY c.data", Crediario.class, "cpf", cpf);
    }
}
