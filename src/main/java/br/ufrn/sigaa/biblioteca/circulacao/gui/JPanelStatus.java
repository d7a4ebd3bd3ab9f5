/*
 * Draws three 10-pixel dots in a row at x = 1, 15 and 30 as a status light. Only one is colored,
 * by the current status: green first for OK, yellow second for not updated, red third for no
 * communication, with the others gray. The monitoring threads call the three setters, each of
 * which stores the new state and asks for a repaint.
 */
package br.ufrn.sigaa.biblioteca.circulacao.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Painel para mostrar notificação de status.
 * 
 *
 */
public class JPanelStatus extends JPanel {

	/** status OK = 0 */
	private static final int STATUS_OK = 0;
	
	/** status NÃO ATUALIZADO = 1 */
	private static final int STATUS_NAO_ATUALIZADO = 1;
	
	/** status SEM COMUNICAÇÃO = 2 */
	private static final int STATUS_SEM_COMUNICACAO = 2;
	
	/** status atual */
	private int status = STATUS_OK;
	
	/** Método que desenha o painel
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	public void paintComponent(Graphics g){
		// Painting the background first lets the new dots replace the old ones.
		super.paintComponent(g);
		// The three checks are exclusive, so exactly one pattern is drawn for any of the three
		// defined values.
		if (status == STATUS_OK) {
			g.setColor(Color.GREEN);
			g.fillOval(1, 1, 10, 10);
			g.setColor(Color.GRAY);	
			g.fillOval(15, 1, 10, 10);
			g.fillOval(30, 1, 10, 10);
		} 
		if (status == STATUS_NAO_ATUALIZADO) {
			g.setColor(Color.GRAY);	
			g.fillOval(1, 1, 10, 10);
			g.setColor(Color.YELLOW);
			g.fillOval(15, 1, 10, 10);
			g.setColor(Color.GRAY);	
			g.fillOval(30, 1, 10, 10);
		}
		if (status == STATUS_SEM_COMUNICACAO) {
			g.setColor(Color.GRAY);	
			g.fillOval(1, 1, 10, 10);
			g.setColor(Color.GRAY);
			g.fillOval(15, 1, 10, 10);
			g.setColor(Color.RED);	
			g.fillOval(30, 1, 10, 10);
		}
	}


	/**
	 * repaint only schedules a redraw, so the dots change on the next paint of the Swing event
	 * thread.
	 */
	public void setStatusOK() {
		status = STATUS_OK;
		repaint();
	}

	public void setStatusNaoAtualizado() {
		status = STATUS_NAO_ATUALIZADO;
		repaint();
	}

	public void setStatusSemComunicacao() {
		status = STATUS_SEM_COMUNICACAO;
		repaint();
	}
}
