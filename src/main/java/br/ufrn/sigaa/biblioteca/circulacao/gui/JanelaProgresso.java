package br.ufrn.sigaa.biblioteca.circulacao.gui;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * Mostra o progresso do download das atualizações da aplicação. Usa apenas o Swing, pois é
 * aberta antes que as bibliotecas da aplicação estejam na pasta ./lib.
 */
public class JanelaProgresso extends JFrame {

	private static final long serialVersionUID = 1L;

	private JProgressBar jProgressBar;

	/**
	 * @param total quantidade de bytes a baixar
	 */
	public JanelaProgresso(int total) {
		// Range runs from 0 to total bytes. The int type limits the total to Integer.MAX_VALUE
		// bytes.
		jProgressBar = new JProgressBar(0, total);
		jProgressBar.setStringPainted(true);
		setTitle("Baixando atualizações da aplicação de circulação");
		getContentPane().add(jProgressBar);
		setSize(450, 70);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * @param lidos quantidade de bytes lidos desde a última atualização
	 */
	public void atualizaProgresso(int lidos) {
		// Adds to the current value. Two reads of 4096 show 8192. The bar stops at total if more
		// is added.
		jProgressBar.setValue(jProgressBar.getValue() + lidos);
	}

}
