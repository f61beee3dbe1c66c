/*
 * Turns a Cliente into a Gson JsonObject with snake_case keys. It copies scalar fields, puts
 * defaults in for a few nulls, nests the optional PessoaJuridica as an object and writes the
 * address list as an array. When PedidoJsonAdapter calls context.serialize on an order's cliente,
 * the call reaches this class only if the same Gson instance has this serializer registered. Each
 * call builds a fresh object, and the class holds no fields.
 */
package com.quatenex.gdv.adapters;

import com.quatenex.gdv.model.Cliente;
import com.quatenex.gdv.model.Endereco;
import com.quatenex.gdv.model.PessoaJuridica;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Adaptador personalizado para serializar um objeto Cliente em um JSON.
 *
 * <p>Esta classe garante que todos os campos, incluindo os relacionamentos
 * (PessoaJuridica e Enderecos), sejam corretamente incluídos no payload JSON.</p>
 */
public class ClienteJsonAdapter implements JsonSerializer<Cliente> {

    /**
     * Serializa um objeto Cliente para um JsonElement.
     *
     * @param cliente O objeto Cliente a ser serializado.
     * @param typeOfSrc O tipo do objeto de origem.
     * @param context O contexto de serialização Gson.
     * @return Um JsonObject representando o cliente.
     */
    @Override
    public JsonElement serialize(Cliente cliente, Type typeOfSrc, JsonSerializationContext context) {
        // The getters below are called on cliente without a null check, so a null cliente throws
        // NullPointerException here.
        JsonObject jsonObject = new JsonObject();

        // Propriedades principais do Cliente.
        jsonObject.addProperty("id", cliente.getId());
        // A null tipo becomes "PF" and a null status becomes "Ativo", so these two keys always
        // carry a string. The other scalar keys are written as JSON null when their getter returns
        // null.
        jsonObject.addProperty("tipo", Objects.toString(cliente.getTipo(), "PF"));
        jsonObject.addProperty("status", Objects.toString(cliente.getStatus(), "Ativo"));
        jsonObject.addProperty("cpf", cliente.getCpf());
        jsonObject.addProperty("rg", cliente.getRg());
        jsonObject.addProperty("apelido", cliente.getApelido());
        // With a PessoaJuridica attached, nome_completo holds its nome fantasia, which may itself
        // be null. Otherwise it repeats apelido, so such a client sends the same value under
        // apelido and nome_completo.
        jsonObject.addProperty("nome_completo", Objects.toString((cliente.getPessoaJuridica() != null) ?
                                cliente.getPessoaJuridica().getNomeFantasia() : cliente.getApelido(), null));
        jsonObject.addProperty("sexo", cliente.getSexo());
        jsonObject.addProperty("estado_civil", cliente.getEstadocivil());
        jsonObject.addProperty("nome_pai", cliente.getPai());
        jsonObject.addProperty("nome_mae", cliente.getMae());
        jsonObject.addProperty("companheiro", cliente.getCompanheiro());

        // Datas convertidas para string.
        jsonObject.addProperty("data_cadastro", (cliente.getDataCadastro() != null) ? cliente.getDataCadastro().toString() : null);
        // Dates are sent as their toString() text, or as JSON null when absent, so the format is
        // whatever the date type prints.
        jsonObject.addProperty("data_nascimento", (cliente.getNascimento() != null) ? cliente.getNascimento().toString() : null);

        jsonObject.addProperty("email", cliente.getEmail());
        jsonObject.addProperty("celular", cliente.getCelular());
        jsonObject.addProperty("telefone", cliente.getTelefone());
        // The credit limit goes out as a string so the BigDecimal digits stay exact. A missing
        // limit becomes the literal "0.00", while a set one keeps its own scale: 150 prints as
        // "150" and 150.00 as "150.00".
        jsonObject.addProperty("limite_credito", (cliente.getLimiteCredito() != null) ? cliente.getLimiteCredito().toString() : "0.00");
        jsonObject.addProperty("profissao", cliente.getProfissao());
        jsonObject.addProperty("obs", cliente.getObs());

        // Serialização do relacionamento com PessoaJuridica.
        if (cliente.getPessoaJuridica() != null) {
            PessoaJuridica pj = cliente.getPessoaJuridica();
            JsonObject pjJson = new JsonObject();
            pjJson.addProperty("razao_social", pj.getRazaosocial());
            pjJson.addProperty("nome_fantasia", pj.getNomeFantasia());
            pjJson.addProperty("cnpj", pj.getCnpj());
            pjJson.addProperty("ie", pj.getIe());
            pjJson.addProperty("im", pj.getIm());
            jsonObject.add("pessoa_juridica", pjJson);
        } else {
            // Without a PessoaJuridica the key is still added, holding JSON null, so the key set
            // is the same whether or not one is attached.
            jsonObject.add("pessoa_juridica", null);
        }

        // Serialização da lista de Endereços.
        if (cliente.getListaEndereco() != null && !cliente.getListaEndereco().isEmpty()) {
            // Each address becomes its own object of eight fields, in list order; no address id is
            // copied.
            JsonArray enderecosArray = new JsonArray();
            for (Endereco endereco : cliente.getListaEndereco()) {
                JsonObject enderecoJson = new JsonObject();
                enderecoJson.addProperty("tipo", endereco.getTipo());
                enderecoJson.addProperty("endereco", endereco.getEndereco());
                enderecoJson.addProperty("numero", endereco.getNumero());
                enderecoJson.addProperty("bairro", endereco.getBairro());
                enderecoJson.addProperty("cidade", endereco.getCidade());
                enderecoJson.addProperty("uf", endereco.getUf());
                enderecoJson.addProperty("cep", endereco.getCep());
                enderecoJson.addProperty("referencia", endereco.getReferencia());
                enderecosArray.add(enderecoJson);
            }
            jsonObject.add("enderecos", enderecosArray);
        } else {
            // A null list and an empty list both give an empty array, so readers can iterate
            // enderecos without a null check.
            jsonObject.add("enderecos", new JsonArray());
        }

        return jsonObject;
    }
}
