package com.quatenex.gdv.controller;

import com.quatenex.gdv.utilitarios.HibernateUtil;

import java.util.List;
import java.util.Optional;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * Operações comuns dos DAOs. Cada chamada abre e fecha a própria sessão; as escritas deixam a
 * {@link javax.persistence.PersistenceException} chegar à tela, depois de desfazer a transação.
 */
final class Persistencia {

    private Persistencia() {
    }

    /**
     * Grava a entidade: insere se nova, atualiza se já tiver id.
     */
    static void salva(Object entidade) {
        emTransacao(session -> session.merge(entidade));
    }

    /**
     * Apaga a entidade de classe e id informados, se existir.
     */
    static void remove(Class<?> classe, Long id) {
        emTransacao(session -> {
            Object entidade = session.get(classe, id);
            if (entidade != null) {
                session.remove(entidade);
            }
            return null;
        });
    }

    static <T> Optional<T> busca(Class<T> classe, Long id) {
        try (Session session = HibernateUtil.getHibernateSessionFactory().openSession()) {
            return Optional.ofNullable(session.get(classe, id));
        }
    }

    /**
     * Executa uma consulta HQL; os parâmetros são passados em pares nome, valor.
     */
    static <T> List<T> lista(String hql, Class<T> classe, Object... parametros) {
        try (Session session = HibernateUtil.getHibernateSessionFactory().openSession()) {
            Query<T> query = session.createQuery(hql, classe);
            for (int i = 0; i < parametros.length; i += 2) {
                query.setParameter((String) parametros[i], parametros[i + 1]);
            }
            return query.getResultList();
        }
    }

    private static <R> R emTransacao(java.util.function.Function<Session, R> trabalho) {
        try (Session session = HibernateUtil.getHibernateSessionFactory().openSession()) {
            Transaction tx = session.beginTransaction();
            try {
                R resultado = trabalho.apply(session);
                tx.commit();
                return resultado;
            } catch (RuntimeException e) {
                if (tx.isActive()) {
                    tx.rollback();
                }
                throw e;
            }
        }
    }
}
