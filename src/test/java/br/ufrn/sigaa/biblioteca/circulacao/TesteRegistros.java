/*
 * Drives the loan form's menu through the records date window to check that one day's operation
 * records can be viewed, and that deleting a date range removes only the day files inside it. Both
 * tests go through escolheDatas, which opens the menu item, fills the dates and presses the
 * operation button. After each rejected date the test disposes the date window itself.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import static br.ufrn.sigaa.biblioteca.circulacao.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.arq.util.RegistraOperacoesUsuariosUtil;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaEscolheDataRegistros;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaVisualizaRegistrosOperacoes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * J12 visualização dos registros de um dia e J13 exclusão dos registros de um intervalo de datas.
 */
public class TesteRegistros {

	private static final File PASTA = new File(RegistraOperacoesUsuariosUtil.DIRETORIO_REGISTRA_OPERACOES_USUARIO);

	@Test
	public void visualizaOsRegistrosDeUmDia() throws Exception {
		FormEmprestimo form = formulario();
		// Writes a record for today, so the day entered below has at least this entry to show.
		RegistraOperacoesUsuariosUtil.getInstance().registrarOperacoesUsuario("Ana Lima", "Devolução do material 2024000001", "", "");
		escolheDatas(form, "Visualizar registros", new SimpleDateFormat("dd/MM/yyyy").format(new Date()), null);
		JanelaVisualizaRegistrosOperacoes registros = janela(JanelaVisualizaRegistrosOperacoes.class);
		assertTrue(((JTextArea) componente(registros, "jTextAreaRegistros")).getText().contains("Operador: Ana Lima => Devolução do material 2024000001"));
		registros.dispose();

		// A day with no records gives a message instead of the records view.
		escolheDatas(form, "Visualizar registros", "01/01/2001", null);
		assertTrue(mensagens(form).contains("Não existem registros para a data escolhida"));
		janela(JanelaEscolheDataRegistros.class).dispose();
		escolheDatas(form, "Visualizar registros", "12/", null);
		assertTrue(mensagens(form).contains("Data digitada Inválida"));
		janela(JanelaEscolheDataRegistros.class).dispose();
	}

	@Test
	public void apagaSomenteOsRegistrosDoIntervalo() throws Exception {
		FormEmprestimo form = formulario();
		PASTA.mkdirs();
		// Empty files named as yyyyMMdd dates. The ranges below cross a month end and a year end,
		// and their neighbours one day outside must survive.
		String[] nomes = { "20260929", "20260930", "20261001", "20261002", "20261003", "20251105", "20261231", "20270101", "20270102" };
		for (String nome : nomes)
			new File(PASTA, nome).createNewFile();
		// 31/09 não existe: nada é apagado
		escolheDatas(form, "Apagar registros", "31/09/2026", "02/10/2026");
		// An invalid initial date must abort the whole deletion, so every file is checked as still
		// present.
		assertTrue(mensagens(form).contains("Data digitada Inválida"));
		janela(JanelaEscolheDataRegistros.class).dispose();
		for (String nome : nomes)
			assertTrue(new File(PASTA, nome).exists(), nome);

		escolheDatas(form, "Apagar registros", "30/09/2026", "02/10/2026");
		assertTrue(mensagens(form).contains("Registros apagados com sucesso"));
		escolheDatas(form, "Apagar registros", "31/12/2026", "01/01/2027");
		List<String> apagados = Arrays.asList("20260930", "20261001", "20261002", "20261231", "20270101");
		for (String nome : nomes)
			assertEquals(!apagados.contains(nome), new File(PASTA, nome).exists(), nome);
	}

	/**
	 * A null dataFinal leaves the final date field untouched, since viewing takes one day.
	 */
	private static void escolheDatas(FormEmprestimo form, String itemMenu, String dataInicial, String dataFinal) throws Exception {
		menu(form, itemMenu);
		JanelaEscolheDataRegistros janela = janela(JanelaEscolheDataRegistros.class);
		texto(janela, "jFormattedDataInicial", dataInicial);
		if (dataFinal != null)
			texto(janela, "jFormattedDataFinal", dataFinal);
		clica(janela, "jButtonOperacaoRegistros");
	}

}
