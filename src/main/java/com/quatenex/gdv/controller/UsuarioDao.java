/*
 * Manages users: listing by id, saving with a merge, deleting by id, and lookup by id or by login
 * and password. It also checks access levels with one HQL query that needs exact matches on login
 * and level.
 */
package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Usuario;

import java.util.List;
import java.util.Optional;

/**
 * Acesso aos usuários do sistema.
 */
public class UsuarioDao {

    public List<Usuario> listaUsuarios() {
        return Persistencia.lista("FROM Usuario u ORDER BY u.id", Usuario.class);
    }

    public void salvaUser(Usuario usuario) {
        Persistencia.salva(usuario);
    }

    public void atualiza(Usuario usuario) {
        Persistencia.salva(usuario);
    }

    /**
     * Deletes by the entity's id. If no row has that id, nothing is removed and no error is
     * raised.
     */
    public void delete(Usuario usuario) {
        Persistencia.remove(Usuario.class, usuario.getId());
    }

    public Optional<Usuario> getByCodigo(Long id) {
        return Persistencia.busca(Usuario.class, id);
    }

    /**
     * A senha vem primeiro, o login depois.
     */
    public Optional<Usuario> getUsuarioPorCredenciais(String senha, String login) {
        return Persistencia.lista("FROM Usuario u WHERE u.usuario = :login AND u.senha = :senha", Usuario.class,
                "login", login, "senha", senha).stream().findFirst();
    }

    public boolean verificaUsuarioEstaBloqueado(String login) {
        return temNivel(login, "Bloqueado");
    }

    /**
     * Verdadeiro quando o login é de um administrador.
     */
    public boolean verificaPermissao(String login) {
        return temNivel(login, "Administrador");
    }

    /**
     * True when at least one row matches. For a user "ana" stored with level "Administrador",
     * verificaPermissao("ana") is true and verificaUsuarioEstaBloqueado("ana") is false.
     */
    private boolean temNivel(String login, String nivel) {
        return !Persistencia.lista("FROM Usuario u WHERE u.usuario = :login AND u.nivelAcesso = :nivel", Usuario.class,
                "login", login, "nivel", nivel).isEmpty();
    }
}
