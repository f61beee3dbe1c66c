/*
 * Lists sellers by name, loads one by id, saves with a merge and deletes by id, each call in its
 * own session. A delete whose id has no row does nothing.
 */
package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Vendedor;

import java.util.List;
import java.util.Optional;

/**
 * Acesso aos funcionários (vendedores).
 */
public class VendedorDao {

    public List<Vendedor> listaVendedores() {
        return Persistencia.lista("FROM Vendedor v ORDER BY v.nome", Vendedor.class);
    }

    public Optional<Vendedor> getVendedor(long id) {
        return Persistencia.busca(Vendedor.class, id);
    }

    public void salvaVendedor(Vendedor vendedor) {
        Persistencia.salva(vendedor);
    }

    public void deleteVendedor(Vendedor vendedor) {
        Persistencia.remove(Vendedor.class, vendedor.getId());
    }
}
