package br.ufrn.sigaa.biblioteca.circulacao.gui;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Mostra os registros das operações realizadas pelo operador em um dia.
 */
public class JanelaVisualizaRegistrosOperacoes extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * @param data dia dos registros
	 * @param registros registros das operações do dia
	 */
	public JanelaVisualizaRegistrosOperacoes(Date data, String registros) {
		// Must come first, because it creates jTextAreaRegistros, which is used next.
		initComponents();
		// Title shows the day as dd/MM/yyyy in the JVM's default time zone.
		setTitle("Registros das operações de " + new SimpleDateFormat("dd/MM/yyyy").format(data));
		jTextAreaRegistros.setText(registros);
		// Moves the caret back to the start, so the view opens on the first record instead of the
		// end of the text.
		jTextAreaRegistros.setCaretPosition(0);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jTextAreaRegistros = new JTextArea(25, 90);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setName("JanelaVisualizaRegistrosOperacoes");
		jTextAreaRegistros.setEditable(false);
		jTextAreaRegistros.setName("jTextAreaRegistros");
		jScrollPane1.setViewportView(jTextAreaRegistros);
		getContentPane().add(jScrollPane1);
		pack();
	}

	// Variables declaration
	private JScrollPane jScrollPane1;
	private JTextArea jTextAreaRegistros;
	// End of variables declaration

}
