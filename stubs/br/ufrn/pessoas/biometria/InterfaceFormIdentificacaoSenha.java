/*
 * Substituto (stand-in) da biblioteca de biometria do fabricante, que não é distribuída:
 * apenas os membros que a aplicação de circulação usa.
 */
package br.ufrn.pessoas.biometria;

/**
 * Janela que aguarda a autenticação do usuário pela senha.
 */
public interface InterfaceFormIdentificacaoSenha {

	/** Chamado quando o usuário foi autenticado */
	void realizaOperacoesAutenticadas();

	/** Chamado quando a senha digitada está incorreta */
	void addMensagemSenhaIncorreta();

}
