package com.quatenex.gdv.utilitarios;

import com.quatenex.gdv.model.Caixa;
import com.quatenex.gdv.model.CaixaDiario;
import com.quatenex.gdv.model.Categoria;
import com.quatenex.gdv.model.Cheque;
import com.quatenex.gdv.model.Cliente;
import com.quatenex.gdv.model.Conta;
import com.quatenex.gdv.model.Crediario;
import com.quatenex.gdv.model.Departamento;
import com.quatenex.gdv.model.Empresa;
import com.quatenex.gdv.model.Endereco;
import com.quatenex.gdv.model.Estoque;
import com.quatenex.gdv.model.Fornecedor;
import com.quatenex.gdv.model.ItemPedido;
import com.quatenex.gdv.model.Lancamento;
import com.quatenex.gdv.model.Pagamento;
import com.quatenex.gdv.model.Pedido;
import com.quatenex.gdv.model.Produto;
import com.quatenex.gdv.model.Usuario;
import com.quatenex.gdv.model.Vendedor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Mantém a única SessionFactory do programa, aberta sobre o mesmo banco HSQLDB de
 * {@link FabricaConexao} (URL, usuário, senha e driver lidos de lá).
 */
public class HibernateUtil {

    private static final Logger LOGGER = Logger.getLogger(HibernateUtil.class.getName());

    private static final Class<?>[] ENTIDADES = {
        Usuario.class, Vendedor.class, Departamento.class, Endereco.class, Caixa.class, CaixaDiario.class,
        Lancamento.class, Categoria.class, Conta.class, Cheque.class, Cliente.class, Crediario.class,
        Pagamento.class, Empresa.class, Pedido.class, ItemPedido.class, Produto.class, Estoque.class, Fornecedor.class
    };

    private static SessionFactory sessionFactory;

    private HibernateUtil() {
    }

    /**
     * Cria a SessionFactory na primeira chamada (e de novo depois de {@link #close()}); o esquema é
     * criado ou atualizado pelo Hibernate.
     */
    public static synchronized SessionFactory getHibernateSessionFactory() {
        if (sessionFactory == null || sessionFactory.isClosed()) {
            Configuration cfg = new Configuration()
                    .setProperty("hibernate.connection.driver_class", FabricaConexao.DRIVER)
                    .setProperty("hibernate.connection.url", FabricaConexao.URL)
                    .setProperty("hibernate.connection.username", FabricaConexao.USER)
                    .setProperty("hibernate.connection.password", FabricaConexao.PASSWORD)
                    .setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect")
                    .setProperty("hibernate.hbm2ddl.auto", "update");
            for (Class<?> entidade : ENTIDADES) {
                cfg.addAnnotatedClass(entidade);
            }
            sessionFactory = cfg.buildSessionFactory();
            LOGGER.log(Level.INFO, "SessionFactory criada para {0}", FabricaConexao.URL);
        }
        return sessionFactory;
    }

    /**
     * Desliga o banco (SHUTDOWN grava tudo nos arquivos e os libera) e fecha a SessionFactory, para
     * que os arquivos possam ser substituídos.
     */
    public static synchronized void close() {
        if (sessionFactory == null || sessionFactory.isClosed()) {
            return;
        }
        try (Session session = sessionFactory.openSession()) {
            session.doWork(conexao -> conexao.createStatement().execute("SHUTDOWN"));
        } finally {
            sessionFactory.close();
            sessionFactory = null;
            LOGGER.log(Level.INFO, "Banco de dados desligado e SessionFactory fechada.");
        }
    }
}
