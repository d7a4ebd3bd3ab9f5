package br.ufrn.sigaa.biblioteca.circulacao.gui;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Painel que mostra a imagem da digital lida pelo leitor.
 */
public class PainelDigital extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Imagem da digital */
	private BufferedImage imagemDigital;

	/**
	 * Does not repaint. Call atualizarPainel afterwards for the new image to appear.
	 */
	public void setFingerprintImage(BufferedImage imagemDigital) {
		this.imagemDigital = imagemDigital;
	}

	/** Redesenha o painel com a imagem atual */
	public void atualizarPainel() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The image is stretched to the panel size, ignoring its aspect ratio. With no image only
		// the background is drawn.
		if (imagemDigital != null)
			g.drawImage(imagemDigital, 0, 0, getWidth(), getHeight(), null);
	}

}
