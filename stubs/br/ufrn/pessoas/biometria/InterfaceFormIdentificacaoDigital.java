/*
 * Substituto (stand-in) da biblioteca de biometria do fabricante, que não é distribuída:
 * apenas os membros que a aplicação de circulação usa.
 */
package br.ufrn.pessoas.biometria;

import java.awt.image.BufferedImage;

/**
 * Janela que recebe as digitais capturadas pelo leitor.
 */
public interface InterfaceFormIdentificacaoDigital {

	/** Recebe o modelo (template) da digital extraída pelo leitor */
	void extraiuDigital(byte[] digital);

	void limparTelaDigital();

	void mostraMenssagemUsuario(String mensagem);

	void mostraMenssagemInformacaoUsuario(String mensagem);

	void mostraMenssagemErroUsuario(String mensagem);

	/** Qualidade da digital: 0 baixa, 1 média, 2 alta */
	void mostraQualidadeDigital(int qualidade);

	void mostraImagemDigital(BufferedImage imagem);

	void exibir();

	void fechar();

}
