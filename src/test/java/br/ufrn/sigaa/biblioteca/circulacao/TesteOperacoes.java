/*
 * Tests loans, renewals and returns together with their printed receipts, plus the printer
 * settings. The printer is the file IMPRESSORA, configured by formulario(). Tests that read
 * receipts empty it first, and the settings test points the port elsewhere and back.
 * adicionaMaterial finds a material synchronously and then queues it with the chosen button. Loans
 * and renewals need the user's password, while a return works from the material alone.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import static br.ufrn.sigaa.biblioteca.circulacao.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.arq.util.PropertiesUtil;
import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadAcoes;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormIdentificacao;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaDigitaSenhaUsuario;
import br.ufrn.sigaa.biblioteca.circulacao.remoto.BibliotecaDelegate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

/**
 * J6 empréstimos e renovações com a autenticação do usuário, J7 devolução, comprovantes na
 * impressora e J15 configurações da impressora.
 */
public class TesteOperacoes {

	@Test
	public void emprestaERenovaDepoisDaSenhaDoUsuarioEImprimeOsComprovantes() throws Exception {
		FormEmprestimo form = formulario();
		// Emptying the printer file leaves only this test's receipts to be read.
		Files.write(IMPRESSORA.toPath(), new byte[0]);
		buscaUsuario(form, 0, "11122233344");
		adicionaMaterial(form, "2024000001", "jButtonEmprestar");
		adicionaMaterial(form, "2024000003", "jButtonRenovar");
		clica(form.getComponent(), "jButtonRealizarOperacoes");
		// Realizing the operations asks for user identification. Choosing to type the password
		// opens JanelaDigitaSenhaUsuario.
		clica(janela(FormIdentificacao.class), "botaoDigitarSenha");
		JanelaDigitaSenhaUsuario senha = janela(JanelaDigitaSenhaUsuario.class);
		// A wrong password is reported first. The same window is then reused with the correct
		// password.
		texto(senha, "jPasswordFieldSenha", "errada");
		clica(senha, "jButtonConfirmar");
		assertTrue(mensagens(form).contains("A senha digitada está incorreta"));
		texto(senha, "jPasswordFieldSenha", "maria1");
		clica(senha, "jButtonConfirmar");

		espera(() -> form.getListUltimasOperacoes().getModel().getSize() == 2);
		// The user starts with 2 active loans. One new loan makes 3, and the renewal leaves the
		// count unchanged.
		espera(() -> ((JList<?>) componente(form.getComponent(), "jListEmprestimosAtivos")).getModel().getSize() == 3);
		assertTrue(mensagens(form).contains("Empréstimo Realizado com Sucesso: Dom Casmurro (2024000001)"));
		assertTrue(mensagens(form).contains("Renovação Realizada com Sucesso: Vidas Secas (2024000003)"));
		// The receipts are read as ISO-8859-1, which maps each byte to one character, so decoding
		// cannot fail.
		String comprovantes = Files.readString(IMPRESSORA.toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(comprovantes.contains("COMPROVANTE DE EMPRESTIMO") && comprovantes.contains("COMPROVANTE DE RENOVACAO"));
		assertTrue(comprovantes.contains("Usuario: Maria Souza") && comprovantes.contains("Biblioteca Central"));
	}

	@Test
	public void emprestimoRecusadoMarcaOMaterial() throws Exception {
		FormEmprestimo form = formulario();
		// A different user, whose loan request the server refuses.
		buscaUsuario(form, 0, "22233344455");
		adicionaMaterial(form, "2024000004", "jButtonEmprestar");
		new ThreadAcoes(form, ThreadAcoes.ACAO_OPERACOES).run();
		// The refused material stays in the list to operate, flagged with "(problema)".
		assertTrue(((JList<?>) componente(form.getComponent(), "jListMateriaisAOperar")).getModel().getElementAt(0).toString().contains("(problema)"));
		assertTrue(mensagens(form).contains("O usuário possui empréstimos em atraso"));
	}

	@Test
	public void devolveMaterialAtrasadoEReservadoComComprovanteEAviso() throws Exception {
		FormEmprestimo form = formulario();
		Files.write(IMPRESSORA.toPath(), new byte[0]);
		// No user is searched: the return works from the material barcode alone.
		texto(form.getComponent(), "jTextFieldMaterial", "2024000002");
		new ThreadAcoes(form, ThreadAcoes.ACAO_MATERIAL).run();
		new ThreadAcoes(form, ThreadAcoes.ACAO_DEVOLVER).run();
		assertTrue(mensagens(form).contains("devolvido com sucesso"));
		assertTrue(mensagens(form).contains("reservado para José Pereira"));
		// TOKEN_AVISO_RESERVA must not appear in the message area or in the receipt. Only the
		// readable reservation notice is shown.
		assertFalse(mensagens(form).contains(ThreadAcoes.TOKEN_AVISO_RESERVA));
		String comprovantes = Files.readString(IMPRESSORA.toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(comprovantes.contains("COMPROVANTE DE DEVOLUCAO") && comprovantes.contains("dia(s) de atraso"));
		assertTrue(comprovantes.contains("AVISO DE RESERVA") && comprovantes.contains("reservado para José Pereira"));
		assertFalse(comprovantes.contains(ThreadAcoes.TOKEN_AVISO_RESERVA));
	}

	@Test
	public void configuracoesDaImpressoraSaoGuardadas() throws Exception {
		FormEmprestimo form = formulario();
		menu(form, "Comprovante de devolução");
		// Each click on this item toggles the setting and saves it. The second click restores it
		// for the other tests.
		assertFalse(form.isHabilitaComprovanteDevolucao());
		assertEquals("false", PropertiesUtil.recuperaConfiguracao("comprovante_devolucao"));
		menu(form, "Comprovante de devolução");

		// Conectar impressora abre a porta configurada novamente
		File outraPorta = new File("impressora2.txt");
		// The file is deleted first, so its existence afterwards proves the connection opened the
		// newly configured port.
		outraPorta.delete();
		PropertiesUtil.gravaConfiguracao("porta_impressora", outraPorta.getPath());
		menu(form, "Conectar impressora");
		espera(outraPorta::exists);
		PropertiesUtil.gravaConfiguracao("porta_impressora", IMPRESSORA.getPath());
		// Reconnecting to IMPRESSORA makes later receipts go back to the file the other tests
		// read.
		new ThreadAcoes(form, ThreadAcoes.ACAO_CONECTA_IMPRESSORA).run();
	}

	@Test
	public void semImpressoraORespostaNaoCancelaOEmprestimo() throws Exception {
		FormEmprestimo form = formulario();
		// The no-printer mode is toggled on and saved as "true". It is toggled off again at the
		// end.
		menu(form, "Sem impressora");
		assertEquals("true", PropertiesUtil.recuperaConfiguracao("sem_impressora"));
		buscaUsuario(form, 0, "11122233344");
		adicionaMaterial(form, "2024000001", "jButtonEmprestar");
		ThreadAcoes operacoes = new ThreadAcoes(form, ThreadAcoes.ACAO_OPERACOES);
		// start() is used rather than run() because the action shows a modal question that would
		// block this thread. The question is answered by the button text "Não", which componente
		// also matches.
		operacoes.start();
		JDialog pergunta = janela(JDialog.class);
		clica(pergunta, "Não");
		operacoes.join();
		menu(form, "Sem impressora");
		assertTrue(mensagens(form).contains("cancelada pelo operador"));
		// Declining the question cancels the loan: the material stays available and no operation
		// is recorded.
		assertTrue(BibliotecaDelegate.getInstance().getCirculacaoController().findMaterialByCodigoBarras("2024000001", null).estaDisponivel);
		assertEquals(0, form.getListUltimasOperacoes().getModel().getSize());
	}

	/**
	 * Finds the material synchronously, then queues it for the operation of the given button.
	 */
	private static void adicionaMaterial(FormEmprestimo form, String codigoBarras, String botao) throws Exception {
		texto(form.getComponent(), "jTextFieldMaterial", codigoBarras);
		new ThreadAcoes(form, ThreadAcoes.ACAO_MATERIAL).run();
		clica(form.getComponent(), botao);
	}

}
