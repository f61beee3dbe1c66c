/*
 * Builds the JSON for a Produto by hand. Text fields for identification and physical and fiscal
 * data get "N/A" fallbacks, and prices are written as decimal strings. Estoque, categoria and
 * fornecedor become nested objects, each written as JSON null when the product lacks it. The
 * method keeps no state and never uses the serialization context, so these nested objects are flat
 * copies, not delegated serializations.
 */
package com.quatenex.gdv.adapters;

import com.quatenex.gdv.model.Estoque;
import com.quatenex.gdv.model.Produto;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Adaptador personalizado para serializar um objeto {@link Produto} para o formato JSON.
 *
 * <p>Esta implementação é manual para garantir que todos os campos essenciais
 * (incluindo dados de estoque, categoria e fornecedor) sejam incluídos no
 * objeto JSON.</p>
 */
public class ProdutoJsonAdapter implements JsonSerializer<Produto> {

    @Override
    public JsonElement serialize(Produto produto, Type type, JsonSerializationContext context) {
        
        // A null produto yields null instead of an object.
        if (produto == null) {
            return null;
        }

        JsonObject jsonObject = new JsonObject();
        
        // --- Campos de Identificação Básica ---
        jsonObject.addProperty("codigo", produto.getCodigo());
        // Text fields with a fallback always carry a string: "N/A" here, and an empty string for
        // obs further down. codigo, comissao, peso and ncm have no fallback and go out as JSON
        // null when their getters return null.
        jsonObject.addProperty("descricao", Objects.toString(produto.getDescricao(), "N/A"));
        jsonObject.addProperty("marca", Objects.toString(produto.getMarca(), "N/A"));
        jsonObject.addProperty("referencia", Objects.toString(produto.getReferencia(), "N/A"));
        jsonObject.addProperty("codigo_barras", Objects.toString(produto.getCodigoBarras(), "N/A"));
        
        // --- Preços (BigDecimal como string) ---
        BigDecimal precoVenda = produto.getPreco() != null ? produto.getPreco() : BigDecimal.ZERO;
        // A missing price becomes BigDecimal.ZERO, whose text is "0", not the "0.00" literal the
        // other adapters write for missing amounts. A set price keeps its scale, so 19.90 is sent
        // as "19.90".
        BigDecimal precoCusto = produto.getPrecoCusto() != null ? produto.getPrecoCusto() : BigDecimal.ZERO;
        
        jsonObject.addProperty("preco_venda", precoVenda.toString());
        jsonObject.addProperty("preco_custo", precoCusto.toString());
        jsonObject.addProperty("comissao", produto.getComissao());

        // --- Atributos Físicos e Fiscais ---
        jsonObject.addProperty("peso", produto.getPeso());
        jsonObject.addProperty("capacidade", Objects.toString(produto.getCapacidade(), "N/A"));
        jsonObject.addProperty("dimensao", Objects.toString(produto.getDimensao(), "N/A"));
        jsonObject.addProperty("fabricacao", Objects.toString(produto.getFabricacao(), "N/A"));
        jsonObject.addProperty("ncm", produto.getNcm()); 
        jsonObject.addProperty("cor", Objects.toString(produto.getCor(), "N/A"));
        jsonObject.addProperty("obs", Objects.toString(produto.getObs(), ""));

        // --- Objeto Estoque ---
        if (produto.getEstoque() != null) {
            // The estoque object copies quantities, status, location, unit and validity. A missing
            // unidade becomes "UND", while a missing validade stays JSON null rather than "N/A".
            Estoque estoque = produto.getEstoque(); 
            JsonObject estoqueJson = new JsonObject();
            
            estoqueJson.addProperty("id", estoque.getId());
            estoqueJson.addProperty("qtde_disponivel", estoque.getQtdeDisponivel());
            estoqueJson.addProperty("qtde_minima", estoque.getMinimo());
            estoqueJson.addProperty("status", Objects.toString(estoque.getStatus(), "N/A"));
            estoqueJson.addProperty("localizacao", Objects.toString(estoque.getLocalizacao(), "N/A"));
            estoqueJson.addProperty("unidade", Objects.toString(estoque.getUnidade(), "UND"));
            estoqueJson.addProperty("validade", estoque.getValidade() != null ? estoque.getValidade().toString() : null);
            
            jsonObject.add("estoque", estoqueJson);
        } else {
             // A missing estoque is written as an explicit null key, and categoria and fornecedor
             // below are handled the same way.
             jsonObject.add("estoque", null);
        }
        
        // --- Objeto Categoria ---
        if (produto.getCategoria() != null) {
            // Only the categoria's id and nome are copied.
            JsonObject categoriaJson = new JsonObject();
            categoriaJson.addProperty("id", produto.getCategoria().getId());
            categoriaJson.addProperty("nome", produto.getCategoria().getNome());
            jsonObject.add("categoria", categoriaJson);
        } else {
            jsonObject.add("categoria", null);
        }

        // --- Objeto Fornecedor ---
        if (produto.getFornecedor() != null) {
            // The fornecedor object always has codigo, email and telefone.
            JsonObject fornecedorJson = new JsonObject();
            fornecedorJson.addProperty("codigo", produto.getFornecedor().getCodigo());
            fornecedorJson.addProperty("email", produto.getFornecedor().getEmail());
            fornecedorJson.addProperty("telefone", produto.getFornecedor().getTelefone());

            // razao_social and cnpj are added only when a PessoaJuridica is attached; for other
            // suppliers those keys are absent rather than null.
            if(produto.getFornecedor().getPessoaJuridica() != null) {
                fornecedorJson.addProperty("razao_social", produto.getFornecedor().getPessoaJuridica().getRazaosocial());
                fornecedorJson.addProperty("cnpj", produto.getFornecedor().getPessoaJuridica().getCnpj());
            }
            jsonObject.add("fornecedor", fornecedorJson);
        } else {
            jsonObject.add("fornecedor", null);
        }

        return jsonObject;
    }
}
