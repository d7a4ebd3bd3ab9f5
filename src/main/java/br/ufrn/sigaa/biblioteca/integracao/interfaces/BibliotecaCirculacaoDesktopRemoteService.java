package br.ufrn.sigaa.biblioteca.integracao.interfaces;

import br.ufrn.sigaa.biblioteca.integracao.dtos.EmprestimoDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.MaterialInformacionalDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.OperadorDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.RetornoOperacoesCirculacaoDTO;
import br.ufrn.sigaa.biblioteca.integracao.dtos.UsuarioBibliotecaDto;
import br.ufrn.sigaa.biblioteca.integracao.exceptions.NegocioRemotoBibliotecaDesktopException;

import java.util.List;

/**
 * Serviço remoto do servidor da biblioteca usado pela aplicação desktop de circulação.
 */
public interface BibliotecaCirculacaoDesktopRemoteService {

	/** Autentica o operador; a senha é o resumo MD5 da senha digitada. */
	OperadorDto autenticaOperador(String login, String senha) throws NegocioRemotoBibliotecaDesktopException;

	/** Busca usuários pelo campo informado (1 CPF, 2 matrícula, 3 nome, 4 SIAPE, 5 passaporte). */
	List<UsuarioBibliotecaDto> buscaUsuariosCirculacaoDesktop(String texto, int tipoCampo, boolean buscarUsuariosExternos) throws NegocioRemotoBibliotecaDesktopException;

	/**
	 * Transport failures from the HTTP invoker proxy arrive as Spring's unchecked
	 * RemoteAccessException, separate from the declared business exception.
	 */
	UsuarioBibliotecaDto populaDadosUsuario(UsuarioBibliotecaDto usuario) throws NegocioRemotoBibliotecaDesktopException;

	MaterialInformacionalDto findMaterialByCodigoBarras(String codigoBarras, Integer valorVinculo) throws NegocioRemotoBibliotecaDesktopException;

	/**
	 * Returns the operations performed, messages for the operator and the receipt authentication
	 * numbers.
	 */
	RetornoOperacoesCirculacaoDTO realizarOperacoes(List<EmprestimoDto> operacoes, int idUsuario, String senha, int idOperador, int idRegistroEntrada, int idBiblioteca) throws NegocioRemotoBibliotecaDesktopException;

	RetornoOperacoesCirculacaoDTO devolverMaterial(MaterialInformacionalDto material, int idOperador, int idBiblioteca) throws NegocioRemotoBibliotecaDesktopException;

	RetornoOperacoesCirculacaoDTO realizaCheckout(String codigoBarras, int idOperador) throws NegocioRemotoBibliotecaDesktopException;

	/** Chave que autoriza a visualização da foto do usuário. */
	String generateFotoKey(int idFoto);

	/**
	 * The authorization window sends loginChefe trimmed and senhaChefe as an MD5 digest.
	 */
	void desfazOperacao(int idEmprestimo, int tipo, String loginChefe, String senhaChefe, int idOperador, String sistemaOperacional) throws NegocioRemotoBibliotecaDesktopException;

	/**
	 * Unlike the other calls, generateFotoKey declares no business exception.
	 */
	List<EmprestimoDto> findEmprestimosAtivosUsuario(int idUsuario) throws NegocioRemotoBibliotecaDesktopException;

	/** Cadastra a digital do dedo "D" (direito) ou "E" (esquerdo) do usuário. */
	void cadastraDigitalUsuario(int idUsuario, byte[] digital, String dedo, int idOperador) throws NegocioRemotoBibliotecaDesktopException;

	/** Retorna o usuário que possui a digital informada, ou null. */
	UsuarioBibliotecaDto populaDadosUsuarioUsandoDigital(byte[] digital) throws NegocioRemotoBibliotecaDesktopException;

}
