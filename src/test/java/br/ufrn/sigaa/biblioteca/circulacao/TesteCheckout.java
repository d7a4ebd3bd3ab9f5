/*
 * Tests the exit check of materials while operating in library 2. Each call to checa types a
 * barcode into the checkout field and runs the checkout action synchronously through
 * ThreadAcoes.run(). The test then asserts on the checkout labels, or on the message area when
 * nothing is found. In order, it covers an allowed exit, a late loan, a material not on loan and
 * an unknown barcode.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import static br.ufrn.sigaa.biblioteca.circulacao.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadAcoes;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.integracao.dtos.BibliotecaDTO;

import org.junit.jupiter.api.Test;

/**
 * J9 checkout (verificação da saída) de um material.
 */
public class TesteCheckout {

	@Test
	public void checaASaidaDosMateriais() throws Exception {
		FormEmprestimo form = formulario();
		// The checkout button is disabled in the Biblioteca Central setup that formulario()
		// restores, so the library is switched to id 2 first.
		naEDT(() -> form.alterarBibliotecaOperacao(new BibliotecaDTO(2, "Biblioteca Setorial de Engenharia")));

		checa(form, "2024000007");
		assertTrue(form.getLabelCheckoutSituacao().getText().contains("Saída Permitida"));
		assertTrue(form.getLabelCheckoutNome().getText().contains("Maria Souza"));
		// The photo label carries the file address built from the server port and the file id of
		// the borrower.
		assertTrue(form.getLabelCheckoutFoto().getText().contains("http://localhost:18085/verArquivo?idArquivo=7&key="));

		checa(form, "2024000008");
		assertTrue(form.getLabelCheckoutSituacao().getText().contains("Saída Negada (Este material está emprestado mas o empréstimo está atrasado)"));

		checa(form, "2024000005");
		assertTrue(form.getLabelCheckoutSituacao().getText().contains("Saída Negada (Este material não está emprestado)"));

		checa(form, "0000");
		assertTrue(mensagens(form).contains("Material não encontrado"));
		// After an unknown barcode, the button text must return to "Checar", so a failed lookup
		// does not leave the button in another state.
		assertEquals("Checar", form.getBotaoCheckoutChecar().getText());
	}

	private static void checa(FormEmprestimo form, String codigoBarras) throws Exception {
		// The field is set on the EDT. The action then runs on the calling thread, so the labels
		// are final when checa returns.
		naEDT(() -> form.getCampoCheckoutCB().setText(codigoBarras));
		new ThreadAcoes(form, ThreadAcoes.ACAO_CHECKOUT).run();
	}

}
