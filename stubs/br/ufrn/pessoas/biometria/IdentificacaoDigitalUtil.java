/*
 * Substituto (stand-in) do leitor de digitais e da biblioteca de biometria do fabricante, que não
 * são distribuídos. O leitor é simulado por uma pasta (propriedade do sistema 'leitorDigital.pasta',
 * padrão 'leitor_digital' na pasta de trabalho): durante a captura, um arquivo de imagem colocado
 * nela é um dedo sobre o leitor. A imagem é mostrada, recebe uma qualidade, o seu modelo (resumo
 * SHA-256 dos pixels) é entregue à janela e o arquivo é apagado. Duas digitais conferem quando os
 * modelos são iguais.
 */
package br.ufrn.pessoas.biometria;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Leitor de digitais.
 */
public class IdentificacaoDigitalUtil {

	/** Intervalo entre as leituras da pasta do leitor, em milissegundos */
	private static final int INTERVALO_LEITURA = 200;

	/** Janela que recebe as digitais capturadas */
	private volatile InterfaceFormIdentificacaoDigital janela;

	private Thread captura;

	/**
	 * Passa a entregar à janela as digitais colocadas no leitor.
	 */
	public synchronized void inicializarCaptura(InterfaceFormIdentificacaoDigital janela) {
		this.janela = janela;
		if (captura == null) {
			captura = new Thread(this::capturaDigitais, "leitor-digital");
			captura.setDaemon(true);
			captura.start();
		}
	}

	/**
	 * Para a captura das digitais.
	 */
	public synchronized void finalizarCaptura() {
		janela = null;
		if (captura != null)
			captura.interrupt();
		captura = null;
	}

	/**
	 * Verifica se a digital lida confere com uma das digitais cadastradas do usuário.
	 */
	public boolean verificaDigitaisIguais(byte[] digitalLida, byte[] digitalDedoDireito, byte[] digitalDedoEsquerdo) {
		return Arrays.equals(digitalLida, digitalDedoDireito) || Arrays.equals(digitalLida, digitalDedoEsquerdo);
	}

	private void capturaDigitais() {
		File pasta = new File(System.getProperty("leitorDigital.pasta", "leitor_digital"));
		pasta.mkdirs();
		while (!Thread.currentThread().isInterrupted()) {
			File[] arquivos = pasta.listFiles();
			InterfaceFormIdentificacaoDigital janelaAtual = janela;
			if (arquivos != null && arquivos.length > 0 && janelaAtual != null) {
				try {
					BufferedImage imagem = ImageIO.read(arquivos[0]);
					arquivos[0].delete();
					if (imagem == null) {
						janelaAtual.mostraMenssagemErroUsuario("Digital não reconhecida pelo leitor.");
					} else {
						janelaAtual.mostraImagemDigital(imagem);
						janelaAtual.mostraQualidadeDigital(qualidade(imagem));
						janelaAtual.extraiuDigital(modelo(imagem));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(INTERVALO_LEITURA);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Modelo da digital: resumo SHA-256 dos pixels da imagem */
	private static byte[] modelo(BufferedImage imagem) throws Exception {
		int[] pixels = imagem.getRGB(0, 0, imagem.getWidth(), imagem.getHeight(), null, 0, imagem.getWidth());
		ByteBuffer bytes = ByteBuffer.allocate(pixels.length * 4);
		bytes.asIntBuffer().put(pixels);
		return MessageDigest.getInstance("SHA-256").digest(bytes.array());
	}

	/** Qualidade pela proporção de pixels escuros (as linhas da digital): 0 baixa, 1 média, 2 alta */
	private static int qualidade(BufferedImage imagem) {
		int escuros = 0;
		for (int x = 0; x < imagem.getWidth(); x++)
			for (int y = 0; y < imagem.getHeight(); y++) {
				int rgb = imagem.getRGB(x, y);
				if (((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3 < 128)
					escuros++;
			}
		int percentual = escuros * 100 / (imagem.getWidth() * imagem.getHeight());
		return percentual < 10 ? 0 : percentual < 25 ? 1 : 2;
	}

}
