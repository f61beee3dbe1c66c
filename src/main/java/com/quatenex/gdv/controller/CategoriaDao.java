/*
 * Saves categories through a merge and lists them alphabetically by name, each call in its own
 * session. A repeated name fails when it is saved.
 */
package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Categoria;

import java.util.List;

/**
 * Acesso às categorias de produto.
 */
public class CategoriaDao {

    public void salvaCategoria(Categoria categoria) {
        Persistencia.salva(categoria);
    }

    public List<Categoria> listaCategorias() {
        return Persistencia.lista("FROM Categoria c ORDER BY c.nome", Categoria.class);
    }
}
