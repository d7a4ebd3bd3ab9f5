/*
 * Tests user search, material search and the status lights through the main window. Each test
 * starts from formulario(), which restarts the replacement server with its original data and
 * clears the form, so no test depends on what an earlier one left behind. Searches go through the
 * real buttons and then wait with espera until the search button is enabled again. Some steps call
 * ThreadAcoes.run() on the test thread so that the action has finished before the asserts run.
 * Lights are read by painting the status panel into an image and sampling one pixel.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import static br.ufrn.sigaa.biblioteca.circulacao.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadAcoes;
import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadVersao;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JPanelStatus;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaListaUsuarios;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

/**
 * J3 busca de usuários, J5 busca de materiais e J14 luzes de status pela janela principal.
 */
public class TesteBuscas {

	@Test
	public void buscaUsuariosPorCpfPorNomeComEscolhaENaoEncontrado() throws Exception {
		FormEmprestimo form = formulario();
		// Index 0 is the CPF field. The masked CPF here and the plain digits used by the other
		// tests find the same user, so both input forms are accepted.
		buscaUsuario(form, 0, "111.222.333-44");
		assertEquals("Maria Souza", form.getUsuario().nome);
		assertEquals(2, form.getUsuario().emprestimos.size());

		// Index 1 searches by registration number. An unknown number leaves no user loaded and
		// explains why in the message area.
		buscaUsuario(form, 1, "999");
		assertNull(form.getUsuario());
		assertTrue(mensagens(form).contains("Usuário com matrícula: '999' não possui conta na biblioteca"));

		// With index 2, a partial name opens JanelaListaUsuarios instead of loading a user
		// directly. The entry at index 1 of that list is the one chosen below.
		naEDT(() -> form.getComboCampoBuscaUsuario().setSelectedIndex(2));
		texto(form.getComponent(), "jTextFieldUsuario", "mari");
		clica(form.getComponent(), "jButtonBuscarUsuario");
		JanelaListaUsuarios lista = janela(JanelaListaUsuarios.class);
		naEDT(() -> ((JList<?>) componente(lista, "jListUsuarios")).setSelectedIndex(1));
		clica(lista, "jButtonSelecionar");
		// Choosing from the list loads the user asynchronously, so the test waits instead of
		// reading getUsuario() at once.
		espera(() -> form.getUsuario() != null);
		assertEquals("Mariana Alves", form.getUsuario().nome);
		// The button being enabled again shows the search finished after the list choice instead
		// of staying locked.
		assertTrue(componente(form.getComponent(), "jButtonBuscarUsuario").isEnabled());
	}

	@Test
	public void buscaCanceladaDevolveOUsuarioAnterior() throws Exception {
		FormEmprestimo form = formulario();
		buscaUsuario(form, 0, "11122233344");
		texto(form.getComponent(), "jTextFieldUsuario", "22233344455");
		// A thread da busca é interrompida (botão Cancelar) enquanto consulta o servidor
		Thread.currentThread().interrupt();
		// run() executes the action on the test thread, so it sees the interrupt flag set just
		// above. The user loaded before must survive the cancelled search.
		new ThreadAcoes(form, ThreadAcoes.ACAO_USUARIO).run();
		assertEquals("Maria Souza", form.getUsuario().nome);
		assertTrue(mensagens(form).contains("Busca de usuário cancelada pelo operador"));
	}

	@Test
	public void buscaMaterialPeloCodigoDeBarras() throws Exception {
		FormEmprestimo form = formulario();
		// A user is loaded first because Emprestar is checked as enabled after the material is
		// found.
		buscaUsuario(form, 0, "11122233344");
		texto(form.getComponent(), "jTextFieldMaterial", "2024000001");
		clica(form.getComponent(), "jButtonBuscarMaterial");
		// The material button becomes enabled again only when the search ends, which makes it the
		// wait condition.
		espera(() -> form.getBotaoMaterial().isEnabled());
		assertEquals("2024000001", form.getMaterial().codigoBarras);
		assertTrue(componente(form.getComponent(), "jButtonEmprestar").isEnabled());
		assertTrue(mensagens(form).contains("O material 2024000001 foi encontrado e está disponível."));

		// For this barcode the form enables both Devolver and Renovar.
		texto(form.getComponent(), "jTextFieldMaterial", "2024000006");
		clica(form.getComponent(), "jButtonBuscarMaterial");
		espera(() -> form.getBotaoMaterial().isEnabled());
		assertTrue(form.getBotaoDevolver().isEnabled() && componente(form.getComponent(), "jButtonRenovar").isEnabled());

		// An unknown barcode clears the current material and reports the code that was searched.
		texto(form.getComponent(), "jTextFieldMaterial", "0000");
		clica(form.getComponent(), "jButtonBuscarMaterial");
		espera(() -> form.getBotaoMaterial().isEnabled());
		assertNull(form.getMaterial());
		assertTrue(mensagens(form).contains("Não foi encontrado material com o código de barras '0000'."));
	}

	@Test
	public void luzesDeStatusDoServidorEDaVersao() throws Exception {
		FormEmprestimo form = formulario();
		// With the server stopped, the light sampled at x=35 turns red. After a restart with the
		// original files, the one at x=5 turns green.
		paraServidor();
		espera(() -> luz(form.getJPanelStatus(), 35).equals(Color.RED));
		reiniciaServidor(new File(PASTA_PROJETO, "stubs/arquivos"));
		espera(() -> luz(form.getJPanelStatus(), 5).equals(Color.GREEN));

		// The temporary folder holds only an update file with a different program version. Served
		// by the restarted server, it turns the light at x=20 yellow, and ThreadVersao then
		// announces the new version.
		File pasta = Files.createTempDirectory("arquivos").toFile();
		Files.writeString(new File(pasta, "atualizacao.properties").toPath(), "versao_programa=9.9.9\n");
		reiniciaServidor(pasta);
		espera(() -> luz(form.getJPanelStatus(), 20).equals(Color.YELLOW));
		new ThreadVersao(form).start();
		espera(() -> mensagens(form).contains("Há uma nova versão do sistema disponível"));
	}

	/** Cor da luz do painel de status na posição x */
	private static Color luz(JPanelStatus painel, int x) {
		// The panel is sized to the 45x12 image so its painting covers the sampled pixels. Row 6
		// is the vertical middle, and x chooses which light is read.
		BufferedImage imagem = new BufferedImage(45, 12, BufferedImage.TYPE_INT_RGB);
		painel.setSize(45, 12);
		painel.paint(imagem.getGraphics());
		return new Color(imagem.getRGB(x, 6));
	}

}
