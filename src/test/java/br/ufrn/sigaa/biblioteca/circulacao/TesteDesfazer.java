/*
 * Tests undoing recent operations, which needs authorization typed into
 * JanelaAutoriozacaoChefeCirculacao. The test fills the recent-operations list with five entries.
 * It then undoes entries by index, checking both the list and the server state through the remote
 * service obtained from BibliotecaDelegate. desfaz selects an entry, runs the undo action
 * synchronously and answers the authorization window that the action opens.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import static br.ufrn.sigaa.biblioteca.circulacao.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadAcoes;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaAutoriozacaoChefeCirculacao;
import br.ufrn.sigaa.biblioteca.circulacao.remoto.BibliotecaDelegate;
import br.ufrn.sigaa.biblioteca.integracao.dtos.EmprestimoDto;
import br.ufrn.sigaa.biblioteca.integracao.interfaces.BibliotecaCirculacaoDesktopRemoteService;

import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/**
 * J8 desfazer uma das últimas operações com a autorização do chefe de circulação.
 */
public class TesteDesfazer {

	/**
	 * The remote service reads the server state directly, independently of what the window shows.
	 */
	private BibliotecaCirculacaoDesktopRemoteService servico = BibliotecaDelegate.getInstance().getCirculacaoController();

	@Test
	public void desfazDevolucaoRenovacaoEEmprestimoComAListaCheia() throws Exception {
		FormEmprestimo form = formulario();
		buscaUsuario(form, 0, "11122233344");
		// This is the due date before the renewal. Undoing the renewal must restore exactly this
		// value.
		String prazoOriginal = prazo(form, "2024000003");
		// Two loans and one renewal are queued and then performed together by ACAO_OPERACOES. Two
		// returns follow, so 3 + 2 = 5 operations are recorded.
		for (String codigoBarras : new String[] { "2024000001", "2024000004", "2024000003" }) {
			material(form, codigoBarras);
			clica(form.getComponent(), codigoBarras.equals("2024000003") ? "jButtonRenovar" : "jButtonEmprestar");
		}
		new ThreadAcoes(form, ThreadAcoes.ACAO_OPERACOES).run();
		for (String codigoBarras : new String[] { "2024000006", "2024000001" }) {
			material(form, codigoBarras);
			new ThreadAcoes(form, ThreadAcoes.ACAO_DEVOLVER).run();
		}
		// A non-null fifth slot shows the operations array is full.
		assertNotNull(form.getOperacoes()[4]);

		// An operator without permission is refused, and all five entries stay in the list.
		desfaz(form, 0, "bruno", "bruno123");
		assertTrue(mensagens(form).contains("não tem permissão para desfazer operações"));
		assertEquals(5, form.getListUltimasOperacoes().getModel().getSize());

		// Devolução do material 2024000001: o empréstimo volta a ficar aberto e a entrada sai da lista cheia
		desfaz(form, 0, "ana", "ana123");
		// The list is newest first: [return 001, return 006, renewal 003, loan 004, loan 001].
		// Undoing index 0 leaves [return 006, renewal 003, loan 004, loan 001].
		ListModel<?> ultimas = form.getListUltimasOperacoes().getModel();
		assertEquals(4, ultimas.getSize());
		assertNull(form.getOperacoes()[4]);
		assertTrue(ultimas.getElementAt(0).toString().startsWith("Devolução: Grande Sertão"));
		assertTrue(servico.findMaterialByCodigoBarras("2024000001", null).estaEmprestado);

		// Index 1 is now the renewal. Removing it moves loan 004 to index 1, so the next undo at
		// index 1 hits that loan and leaves 2 entries.
		desfaz(form, 1, "ana", "ana123"); // renovação
		assertEquals(prazoOriginal, prazo(form, "2024000003"));
		desfaz(form, 1, "ana", "ana123"); // empréstimo do material 2024000004
		assertTrue(servico.findMaterialByCodigoBarras("2024000004", null).estaDisponivel);
		assertEquals(2, ultimas.getSize());
	}

	private static void material(FormEmprestimo form, String codigoBarras) throws Exception {
		texto(form.getComponent(), "jTextFieldMaterial", codigoBarras);
		new ThreadAcoes(form, ThreadAcoes.ACAO_MATERIAL).run();
	}

	private static void desfaz(FormEmprestimo form, int indice, String login, String senha) throws Exception {
		naEDT(() -> form.getListUltimasOperacoes().setSelectedIndex(indice));
		new ThreadAcoes(form, ThreadAcoes.ACAO_DESFAZER_OPERACAO).run();
		JanelaAutoriozacaoChefeCirculacao autorizacao = janela(JanelaAutoriozacaoChefeCirculacao.class);
		texto(autorizacao, "jTextFieldLogin", login);
		texto(autorizacao, "jPasswordFieldSenha", senha);
		clica(autorizacao, "jButtonAutorizar");
	}

	private String prazo(FormEmprestimo form, String codigoBarras) throws Exception {
		// Searches the loaded user's active loans for the barcode. It returns null when that
		// material is not on loan to the user.
		for (EmprestimoDto emprestimo : servico.findEmprestimosAtivosUsuario(form.getUsuario().idUsuarioBiblioteca))
			if (emprestimo.materialDto.codigoBarras.equals(codigoBarras))
				return emprestimo.prazoFormatado;
		return null;
	}

}
