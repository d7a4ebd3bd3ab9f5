/*
 * Tests fingerprint registration and identification, using the leitor_digital folder as the
 * reader. colocaDedo draws a line pattern into a PNG, moves it into that folder and waits until
 * the application has consumed it. The test registers one pattern for a loaded user and identifies
 * that user by it. It also checks that a different pattern is reported as not registered, and
 * finally authenticates a loan with the same pattern.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import static br.ufrn.sigaa.biblioteca.circulacao.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadAcoes;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormIdentificacao;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaCadastraDigital;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaDigitaSenhaUsuario;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * J10 cadastro das digitais e J4 busca do usuário pela digital, pelas janelas e pelo leitor
 * substituto (a pasta leitor_digital).
 */
public class TesteDigital {

	@Test
	public void cadastraADigitalEEncontraEAutenticaOUsuarioPorEla() throws Exception {
		FormEmprestimo form = formulario();
		// Without a loaded user, the menu item only asks for a user to be searched first and opens
		// no window.
		menu(form, "Cadastrar digital");
		assertTrue(mensagens(form).contains("Busque o usuário cujas digitais serão cadastradas."));

		buscaUsuario(form, 0, "11122233344");
		menu(form, "Cadastrar digital");
		JanelaCadastraDigital cadastro = janela(JanelaCadastraDigital.class);
		// Spacing 7 is the pattern that gets registered. Spacing 3, used later, produces a
		// different image that must not match.
		colocaDedo(7);
		// A non-empty capture count shows the window has read the image from the reader.
		espera(() -> !((JLabel) componente(cadastro, "jLabelQuantidadeCaptura")).getText().isEmpty());
		clica(cadastro, "jButtonCadastraDedoDireito");
		JanelaDigitaSenhaUsuario senha = janela(JanelaDigitaSenhaUsuario.class);
		// Registering a finger requires the user's own password.
		texto(senha, "jPasswordFieldSenha", "maria1");
		clica(senha, "jButtonConfirmar");
		assertTrue(mensagem(cadastro).contains("Digital do dedo direito cadastrada com Sucesso!"));
		clica(cadastro, "jButtonFecharCadastro");

		// The user is cleared so that the user loaded next can only come from the fingerprint
		// identification.
		naEDT(form::limpaUsuario);
		clica(form.getComponent(), "jButtonDigital");
		FormIdentificacao identificacao = janela(FormIdentificacao.class);
		colocaDedo(3);
		espera(() -> mensagem(identificacao).contains("Digital do usuário não está cadastrada"));
		colocaDedo(7);
		espera(() -> form.getUsuario() != null);
		assertEquals("Maria Souza", form.getUsuario().nome);

		texto(form.getComponent(), "jTextFieldMaterial", "2024000001");
		new ThreadAcoes(form, ThreadAcoes.ACAO_MATERIAL).run();
		clica(form.getComponent(), "jButtonEmprestar");
		// Realizing the operations opens the identification window again, and the registered
		// pattern authorizes the loan.
		clica(form.getComponent(), "jButtonRealizarOperacoes");
		janela(FormIdentificacao.class);
		colocaDedo(7);
		espera(() -> mensagens(form).contains("Empréstimo Realizado com Sucesso: Dom Casmurro"));
	}

	/** Coloca no leitor a imagem de uma digital com as linhas no espaçamento informado */
	private static void colocaDedo(int espacamento) throws Exception {
		// Draws a white 60x80 image with black diagonal lines starting every espacamento pixels.
		// For example, spacing 7 starts lines at y = 0, 7, ..., 77, which gives 12 lines.
		BufferedImage imagem = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		Graphics g = imagem.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 80);
		g.setColor(Color.BLACK);
		for (int y = 0; y < 80; y += espacamento)
			g.drawLine(0, y, 60, y + 10);
		// The PNG is written completely to a temporary file before the move, so the reader folder
		// only ever receives a finished image.
		File temporario = File.createTempFile("digital", ".png");
		ImageIO.write(imagem, "png", temporario);
		File leitor = new File("leitor_digital");
		leitor.mkdirs();
		Files.move(temporario.toPath(), new File(leitor, "dedo.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// An empty folder means the application picked the image up. espera fails the test if that
		// does not happen within 30 seconds.
		espera(() -> leitor.list().length == 0);
	}

	private static String mensagem(Window janela) {
		return ((JTextArea) componente(janela, "jTextAreaMensagemUsuario")).getText();
	}

}
