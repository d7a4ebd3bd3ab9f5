/*
 * Tests that an unexpected error is reported by e-mail. GreenMail runs a test SMTP server,
 * registered as a JUnit extension. The test triggers a failure by performing operations with no
 * user loaded, then checks the message area and the single mail received: its recipient, and a
 * body holding the operator, the library and the stack trace.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import static br.ufrn.sigaa.biblioteca.circulacao.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadAcoes;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * J16 erro inesperado enviado por e-mail ao suporte.
 */
public class TesteEmailErro {

	/**
	 * The field is static and registered as an extension, so JUnit manages the test SMTP server's
	 * lifecycle around the tests.
	 */
	@RegisterExtension
	static GreenMailExtension servidorEmail = new GreenMailExtension(ServerSetupTest.SMTP);

	@Test
	public void erroInesperadoEhEnviadoAoSuporte() throws Exception {
		FormEmprestimo form = formulario();
		// Sem usuário, a realização das operações falha com NullPointerException
		new ThreadAcoes(form, ThreadAcoes.ACAO_OPERACOES).run();

		assertTrue(mensagens(form).contains("Ocorreu um erro inesperado"));
		MimeMessage[] emails = servidorEmail.getReceivedMessages();
		// The single error must produce exactly one mail.
		assertEquals(1, emails.length);
		assertEquals("suporte@localhost", emails[0].getAllRecipients()[0].toString());
		String corpo = GreenMailUtil.getBody(emails[0]);
		assertTrue(corpo.contains("Operador: Ana Lima") && corpo.contains("Biblioteca Central"));
		// The body must carry the exception type and the method where it was thrown.
		assertTrue(corpo.contains("NullPointerException") && corpo.contains("ThreadAcoes.realizaOperacoes"));
	}

}
