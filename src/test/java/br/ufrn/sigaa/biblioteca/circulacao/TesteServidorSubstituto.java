package br.ufrn.sigaa.biblioteca.circulacao;

import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.sigaa.biblioteca.circulacao.gui.FormIdentificacao;
import br.ufrn.sigaa.biblioteca.circulacao.remoto.BibliotecaDelegate;
import br.ufrn.sigaa.biblioteca.integracao.dtos.EmprestimoDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.RetornoOperacoesCirculacaoDTO;
import br.ufrn.sigaa.biblioteca.integracao.dtos.UsuarioBibliotecaDto;
import br.ufrn.sigaa.biblioteca.integracao.exceptions.NegocioRemotoBibliotecaDesktopException;
import br.ufrn.sigaa.biblioteca.integracao.interfaces.BibliotecaCirculacaoDesktopRemoteService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.remoting.RemoteAccessException;

/**
 * O serviço remoto, pelo BibliotecaDelegate, contra o substituto do servidor.
 */
public class TesteServidorSubstituto {

	private BibliotecaCirculacaoDesktopRemoteService servico = BibliotecaDelegate.getInstance().getCirculacaoController();

	@BeforeEach
	public void reiniciaServidor() throws Exception {
		AmbienteTeste.reiniciaServidor(new File(AmbienteTeste.PASTA_PROJETO, "stubs/arquivos"));
	}

	@Test
	public void emprestaEDevolveUmMaterial() throws Exception {
		UsuarioBibliotecaDto maria = usuario(11122233344L);
		RetornoOperacoesCirculacaoDTO emprestimo = servico.realizarOperacoes(lista("2024000001"), maria.idUsuarioBiblioteca, maria.senha, 1, 1, 1);
		assertEquals(0, emprestimo.operacoesRealizadas.get(0).tipo);
		assertTrue(servico.findMaterialByCodigoBarras("2024000001", null).estaEmprestado);
		assertEquals(3, servico.findEmprestimosAtivosUsuario(maria.idUsuarioBiblioteca).size());

		RetornoOperacoesCirculacaoDTO devolucao = servico.devolverMaterial(servico.findMaterialByCodigoBarras("2024000001", null), 1, 1);
		assertEquals(2, devolucao.operacoesRealizadas.get(0).tipo);
		assertEquals("Maria Souza", devolucao.emprestimoRetornado.usuario.nome);
		assertTrue(servico.findMaterialByCodigoBarras("2024000001", null).estaDisponivel);
	}

	@Test
	public void buscaUsuariosPelosCamposESoMostraExternosQuandoPedido() throws Exception {
		assertEquals(2, servico.buscaUsuariosCirculacaoDesktop("mari", 3, false).size());
		assertEquals(1, servico.buscaUsuariosCirculacaoDesktop("1234567", 4, false).size());
		assertTrue(servico.buscaUsuariosCirculacaoDesktop("AB123456", 5, false).isEmpty());
		assertEquals(1, servico.buscaUsuariosCirculacaoDesktop("AB123456", 5, true).size());
		UsuarioBibliotecaDto suspenso = servico.buscaUsuariosCirculacaoDesktop("55566677788", 1, false).get(0);
		assertThrows(NegocioRemotoBibliotecaDesktopException.class, () -> servico.populaDadosUsuario(suspenso));
	}

	@Test
	public void recusaEmprestimosComOMaterialQueImpede() throws Exception {
		UsuarioBibliotecaDto mariana = usuario(22233344455L);
		NegocioRemotoBibliotecaDesktopException atraso = assertThrows(NegocioRemotoBibliotecaDesktopException.class,
				() -> servico.realizarOperacoes(lista("2024000004"), mariana.idUsuarioBiblioteca, mariana.senha, 1, 1, 1));
		assertEquals(4, atraso.getIdMaterialComproblema());

		// Tudo ou nada: o material disponível não é emprestado quando outro é recusado
		UsuarioBibliotecaDto maria = usuario(11122233344L);
		NegocioRemotoBibliotecaDesktopException outroUsuario = assertThrows(NegocioRemotoBibliotecaDesktopException.class,
				() -> servico.realizarOperacoes(lista("2024000001", "2024000006"), maria.idUsuarioBiblioteca, maria.senha, 1, 1, 1));
		assertEquals(6, outroUsuario.getIdMaterialComproblema());
		assertTrue(servico.findMaterialByCodigoBarras("2024000001", null).estaDisponivel);

		assertEquals(5, assertThrows(NegocioRemotoBibliotecaDesktopException.class,
				() -> servico.realizarOperacoes(lista("2024000005"), maria.idUsuarioBiblioteca, maria.senha, 1, 1, 1)).getIdMaterialComproblema());
	}

	@Test
	public void renovaEDesfazSomenteComUmBibliotecario() throws Exception {
		UsuarioBibliotecaDto maria = usuario(11122233344L);
		RetornoOperacoesCirculacaoDTO renovacao = servico.realizarOperacoes(lista("2024000003"), maria.idUsuarioBiblioteca, maria.senha, 1, 1, 1);
		assertEquals(1, renovacao.operacoesRealizadas.get(0).tipo);
		assertNotNull(renovacao.numeroAutenticacao2);
		int idEmprestimo = renovacao.operacoesRealizadas.get(0).idEmprestimo;

		NegocioRemotoBibliotecaDesktopException recusa = assertThrows(NegocioRemotoBibliotecaDesktopException.class,
				() -> servico.desfazOperacao(idEmprestimo, 1, "bruno", FormIdentificacao.toMD5Digest("bruno123"), 2, "Linux"));
		assertTrue(recusa.getMessage().contains("não tem permissão"));

		String prazoRenovado = prazo(maria, "2024000003");
		servico.desfazOperacao(idEmprestimo, 1, "ana", FormIdentificacao.toMD5Digest("ana123"), 2, "Linux");
		assertNotEquals(prazoRenovado, prazo(maria, "2024000003"));
	}

	@Test
	public void servidorParadoChegaComoRemoteAccessException() {
		AmbienteTeste.paraServidor();
		assertThrows(RemoteAccessException.class, () -> servico.findMaterialByCodigoBarras("2024000001", null));
	}

	private UsuarioBibliotecaDto usuario(long cpf) throws Exception {
		return servico.populaDadosUsuario(servico.buscaUsuariosCirculacaoDesktop(String.valueOf(cpf), 1, false).get(0));
	}

	private String prazo(UsuarioBibliotecaDto usuario, String codigoBarras) throws Exception {
		for (EmprestimoDto emprestimo : servico.findEmprestimosAtivosUsuario(usuario.idUsuarioBiblioteca))
			if (emprestimo.materialDto.codigoBarras.equals(codigoBarras))
				return emprestimo.prazoFormatado;
		return null;
	}

	private List<EmprestimoDto> lista(String... codigosBarras) throws Exception {
		List<EmprestimoDto> lista = new ArrayList<EmprestimoDto>();
		for (String codigoBarras : codigosBarras) {
			EmprestimoDto emprestimo = new EmprestimoDto();
			emprestimo.materialDto = servico.findMaterialByCodigoBarras(codigoBarras, null);
			lista.add(emprestimo);
		}
		return lista;
	}

}
