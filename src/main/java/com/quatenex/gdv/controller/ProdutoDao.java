package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Produto;

/**
 * Acesso aos produtos (o estoque é gravado junto).
 */
public class ProdutoDao {

    public void salvaProduto(Produto produto) {
        Persistencia.salva(produto);
    }
}
