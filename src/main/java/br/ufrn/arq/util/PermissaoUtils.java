package br.ufrn.arq.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe Util para gerenciar as permissões dos usuários na utilização da aplicação móvel.
 *
 *
 */
public class PermissaoUtils {
	
	/** Lista com as permissões do usuário logado **/
	private static List<Permissao> permissoesDoUsuarioLogado = new ArrayList<Permissao>();
	
	/** Singleton da classe **/
	private static PermissaoUtils singleton;
	
	/**
	 * Private so instances come only from getInstance; the permission list is static either way.
	 */
	private PermissaoUtils() {
		
	}
	
	/**
	 * Retorna o singleton da classe
	 * @return
	 */
	public static PermissaoUtils getInstance() {
		
		if(singleton == null) {
			singleton = new PermissaoUtils();
		}
		
		return singleton;
	}
	
	
	
	/**
	 * Método responsável pela inicialização das permissoes do usuário logado.
	 * <p>
	 * Este método recebe uma lista de regras que contem o identificado do papel e o id da biblioteca ao qual o papel está associado.
	 * (passado no seguinte formato: 'idPapel_idBibliotecaDoPapel')
	 * 
	 * @param papeisDoUsuarioLogado permissoes do usuario logado que serão usadas para validar os diferentes direitos do usuário ao longo da aplicação.
	 * @see Permissao
	 */
	public synchronized void setPermissoesUsuarioLogado(List<String> papeisDoUsuarioLogado) {
		// The roles of a previous login are dropped first, so only those of this user count. Each
		// item must be "idPapel_idBiblioteca", e.g. "3_12" gives papel 3 in library 12.
		permissoesDoUsuarioLogado.clear();
		for(String papel : papeisDoUsuarioLogado) {
			
			String[] infoPapel = papel.split("_");
			
			// Without an underscore, infoPapel[1] throws ArrayIndexOutOfBoundsException, and
			// non-numeric parts throw NumberFormatException. Entries parsed before the failing one
			// stay in the list.
			int idPapel = Integer.parseInt(infoPapel[0]);
			int idBibliotecaDoPapel = Integer.parseInt(infoPapel[1]);
			
			permissoesDoUsuarioLogado.add(new Permissao(idPapel, idBibliotecaDoPapel));
		}
		
		// Wakes threads waiting on this instance. The synchronized method holds the monitor that
		// notifyAll requires.
		notifyAll();
	}
	
	
	
	/**
	 * Método responsável por validar se usuário logado possui permissão de bibliotecario ou de circulação
	 * @param idBibliotecaOperacao idBibliotecaOperacao
	 * @return
	 */
	public boolean possuiPermissaoBibliotecarioOuCirculacao(int idBibliotecaOperacao) {
		
		// A role grants access only for the library it was paired with.
		for(Permissao p : permissoesDoUsuarioLogado) {
		
			// papel 3: bibliotecario, papel 2: circulacao
			if((p.getPapel() == 3 || p.getPapel() == 2) 
					&& p.getIdBibliotecaDoPapel() == idBibliotecaOperacao)
				return true;
		
		}
		
		return false;
	}
	
	/**
	 * Método responsável por validar se usuário logado possui permissão de bibliotecario
	 * @param idBibliotecaOperacao
	 * @return
	 */
	public boolean possuiPermissaoBibliotecario(int idBibliotecaOperacao) {
		
		for(Permissao p : permissoesDoUsuarioLogado) {
			if((p.getPapel() == 3) 
					&& p.getIdBibliotecaDoPapel() == idBibliotecaOperacao)
				return true;
		
		}
		
		return false;
	}
	
	/**
	 * Método responsável por validar se usuário logado possui permissão de circulacao
	 * @param idBibliotecaOperacao
	 * @return
	 */
	public boolean possuiPermissaoCirculacao(int idBibliotecaOperacao) {
		
		for(Permissao p : permissoesDoUsuarioLogado) {
			if((p.getPapel() == 2) 
					&& p.getIdBibliotecaDoPapel() == idBibliotecaOperacao)
				return true;
		
		}
		
		return false;
	}
	
	/**
	 * Método responsável por validar se usuário logado possui permissão de CHECK-OUT
	 * @param idBibliotecaOperacao
	 * @return
	 */
	public boolean possuiPermissaoCheckOut(int idBibliotecaOperacao) {
		
		// Papel 1 is the check-out role, and the other checks do not accept it.
		for(Permissao p : permissoesDoUsuarioLogado) {
			if((p.getPapel() == 1) 
					&& p.getIdBibliotecaDoPapel() == idBibliotecaOperacao)
				return true;
		
		}
		
		return false;
	}
	
	/**
	 * Classe que representa a associação entre o papel do usuario e a biblioteca
	 * que o papel do usuario está associado
	 *
	 *
	 */
	private class Permissao {
		
		/** identificado do papel **/
		private int papel;
		/** identificado da biblioteca do papel **/
		private int idBibliotecaDoPapel;
		
		/**
		 * Construtor
		 * @param papel
		 * @param idBibliotecaDoPapel
		 */
		public Permissao(int papel, int idBibliotecaDoPapel) {
			this.papel = papel;
			this.idBibliotecaDoPapel = idBibliotecaDoPapel;
		}

		/**
		 * Retorna o identificado do papel do usuário
		 * @return
		 */
		public int getPapel() {
			return papel;
		}

		/**
		 * Retorna o identificado da biblioteca do papel do usuário
		 * @return
		 */
		public int getIdBibliotecaDoPapel() {
			return idBibliotecaDoPapel;
		}
	}

}
