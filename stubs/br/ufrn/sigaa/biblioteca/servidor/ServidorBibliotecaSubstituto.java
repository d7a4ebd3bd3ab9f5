/*
 * Substituto (stand-in) do servidor da biblioteca, que não pode ser obtido. Exporta o serviço
 * remoto da circulação (HTTP invoker do Spring) no endereço 'enderecoServidorDesktop' do
 * applicationContext.properties, sobre o servidor HTTP do JDK, com os dados de um arquivo de texto
 * (stubs/dados-servidor.txt) mantidos em memória. Serve também os arquivos de uma pasta em
 * /arquivos/ (configuração das atualizações, bibliotecas e jar da aplicação), as fotos dos usuários
 * em /verArquivo e /img/no_picture.png (imagem em branco).
 * Uso: ServidorBibliotecaSubstituto [arquivo de dados] [pasta de arquivos]
 */
package br.ufrn.sigaa.biblioteca.servidor;

import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadAcoes;
import br.ufrn.sigaa.biblioteca.integracao.dtos.BibliotecaDTO;
import br.ufrn.sigaa.biblioteca.integracao.dtos.EmprestimoDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.MaterialInformacionalDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.OperacaoBibliotecaDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.OperadorDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.RetornoOperacoesCirculacaoDTO;
import br.ufrn.sigaa.biblioteca.integracao.dtos.TituloCatalograficoDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.UsuarioBibliotecaDto;
import br.ufrn.sigaa.biblioteca.integracao.exceptions.NegocioRemotoBibliotecaDesktopException;
import br.ufrn.sigaa.biblioteca.integracao.interfaces.BibliotecaCirculacaoDesktopRemoteService;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Substituto do servidor da biblioteca: o serviço remoto da circulação calculado sobre os dados em memória.
 */
@SuppressWarnings("deprecation")
public class ServidorBibliotecaSubstituto implements BibliotecaCirculacaoDesktopRemoteService {

	/** Dias do prazo de um empréstimo ou renovação */
	private static final int DIAS_PRAZO = 15;
	private static final String FORMATO_DATA = "dd/MM/yyyy";

	private static class Operador {
		int id;
		String login, senha, nome;
		List<String> papeis;
	}

	private static class Material {
		int id, idTitulo, idBiblioteca;
		String codigoBarras;
	}

	private static class Emprestimo {
		int id;
		Material material;
		UsuarioBibliotecaDto usuario;
		LocalDate prazo;
		Date devolucao;
		/** Prazos anteriores às renovações, para que elas possam ser desfeitas */
		Deque<LocalDate> prazosAnteriores = new ArrayDeque<LocalDate>();
	}

	/** Segredo do servidor usado nas chaves das fotos */
	private final String segredo = UUID.randomUUID().toString();
	private final List<Operador> operadores = new ArrayList<Operador>();
	private final Map<Integer, String> bibliotecas = new LinkedHashMap<Integer, String>();
	private final Map<Integer, UsuarioBibliotecaDto> usuarios = new LinkedHashMap<Integer, UsuarioBibliotecaDto>();
	private final Set<Integer> usuariosSuspensos = new HashSet<Integer>();
	private final Map<Integer, TituloCatalograficoDto> titulos = new HashMap<Integer, TituloCatalograficoDto>();
	private final List<Material> materiais = new ArrayList<Material>();
	private final List<Emprestimo> emprestimos = new ArrayList<Emprestimo>();
	/** Reservas: id do título e id do usuário */
	private final List<int[]> reservas = new ArrayList<int[]>();
	private int ultimoRegistroEntrada;
	private int ultimoEmprestimo;

	/**
	 * Carrega os dados do arquivo: um registro por linha, campos separados por ';'.
	 */
	public ServidorBibliotecaSubstituto(File dados) throws IOException, ParseException {
		for (String linha : Files.readAllLines(dados.toPath(), StandardCharsets.UTF_8)) {
			if (linha.isBlank() || linha.startsWith("#"))
				continue;
			String[] c = linha.split(";", -1);
			switch (c[0]) {
			case "operador":
				Operador operador = new Operador();
				operador.id = Integer.parseInt(c[1]);
				operador.login = c[2];
				operador.senha = c[3];
				operador.nome = c[4];
				operador.papeis = Arrays.asList(c[5].split(","));
				operadores.add(operador);
				break;
			case "biblioteca":
				bibliotecas.put(Integer.parseInt(c[1]), c[2]);
				break;
			case "usuario":
				UsuarioBibliotecaDto usuario = new UsuarioBibliotecaDto();
				usuario.idUsuarioBiblioteca = Integer.parseInt(c[1]);
				usuario.nome = c[2];
				usuario.cpf = c[3].isEmpty() ? null : Long.valueOf(c[3]);
				usuario.matricula = c[4].isEmpty() ? null : Long.valueOf(c[4]);
				usuario.siape = c[5].isEmpty() ? null : Integer.valueOf(c[5]);
				usuario.passaporte = c[6].isEmpty() ? null : c[6];
				usuario.dataNascimento = c[7].isEmpty() ? null : new SimpleDateFormat(FORMATO_DATA).parse(c[7]);
				usuario.idFoto = c[8].isEmpty() ? null : Integer.valueOf(c[8]);
				usuario.valorVinculoUsuario = Integer.valueOf(c[9]);
				usuario.senha = c[10];
				usuarios.put(usuario.idUsuarioBiblioteca, usuario);
				if (c[11].equals("sim"))
					usuariosSuspensos.add(usuario.idUsuarioBiblioteca);
				break;
			case "titulo":
				TituloCatalograficoDto titulo = new TituloCatalograficoDto();
				titulo.titulo = c[2];
				titulo.autor = c[3];
				titulo.ano = c[4];
				titulo.edicao = c[5];
				titulos.put(Integer.parseInt(c[1]), titulo);
				break;
			case "material":
				Material material = new Material();
				material.id = Integer.parseInt(c[1]);
				material.codigoBarras = c[2];
				material.idTitulo = Integer.parseInt(c[3]);
				material.idBiblioteca = Integer.parseInt(c[4]);
				materiais.add(material);
				break;
			case "emprestimo":
				emprestimos.add(novoEmprestimo(materialPorId(Integer.parseInt(c[1])), usuarios.get(Integer.parseInt(c[2])),
						LocalDate.now().plusDays(Integer.parseInt(c[3]))));
				break;
			case "reserva":
				reservas.add(new int[] { Integer.parseInt(c[1]), Integer.parseInt(c[2]) });
				break;
			default:
				throw new IOException("Registro desconhecido: " + linha);
			}
		}
	}

	@Override
	public OperadorDto autenticaOperador(String login, String senha) throws NegocioRemotoBibliotecaDesktopException {
		Operador operador = operador(login, senha);
		OperadorDto dto = new OperadorDto();
		dto.idOperador = operador.id;
		dto.nome = operador.nome;
		dto.idRegistroEntrada = ++ultimoRegistroEntrada;
		dto.papeis = new ArrayList<String>(operador.papeis);
		Set<Integer> idsBibliotecas = new LinkedHashSet<Integer>();
		for (String papel : operador.papeis)
			idsBibliotecas.add(Integer.valueOf(papel.split("_")[1]));
		dto.bibliotecas = new ArrayList<BibliotecaDTO>();
		for (Integer idBiblioteca : idsBibliotecas)
			dto.bibliotecas.add(new BibliotecaDTO(idBiblioteca, bibliotecas.get(idBiblioteca)));
		return dto;
	}

	@Override
	public List<UsuarioBibliotecaDto> buscaUsuariosCirculacaoDesktop(String texto, int tipoCampo, boolean buscarUsuariosExternos) {
		String numeros = texto.replaceAll("\\D", "");
		List<UsuarioBibliotecaDto> encontrados = new ArrayList<UsuarioBibliotecaDto>();
		for (UsuarioBibliotecaDto usuario : usuarios.values()) {
			if (usuario.matricula == null && usuario.siape == null && !buscarUsuariosExternos)
				continue;
			Object valorCampo = new Object[] { usuario.cpf, usuario.matricula, usuario.nome, usuario.siape, usuario.passaporte }[tipoCampo - 1];
			boolean encontrado = tipoCampo == 3 ? usuario.nome.toLowerCase().contains(texto.trim().toLowerCase())
					: tipoCampo == 5 ? texto.trim().equalsIgnoreCase(usuario.passaporte) : valorCampo != null && valorCampo.toString().equals(numeros);
			if (encontrado)
				encontrados.add(resumoUsuario(usuario));
		}
		return encontrados;
	}

	@Override
	public UsuarioBibliotecaDto populaDadosUsuario(UsuarioBibliotecaDto usuario) throws NegocioRemotoBibliotecaDesktopException {
		UsuarioBibliotecaDto dados = usuarios.get(usuario.idUsuarioBiblioteca);
		if (dados == null)
			throw new NegocioRemotoBibliotecaDesktopException("Usuário não encontrado.");
		if (usuariosSuspensos.contains(dados.idUsuarioBiblioteca))
			throw new NegocioRemotoBibliotecaDesktopException("O usuário " + dados.nome + " está suspenso e não pode realizar operações na biblioteca.");
		dados.emprestimos = findEmprestimosAtivosUsuario(dados.idUsuarioBiblioteca);
		return dados;
	}

	@Override
	public MaterialInformacionalDto findMaterialByCodigoBarras(String codigoBarras, Integer valorVinculo) throws NegocioRemotoBibliotecaDesktopException {
		for (Material material : materiais) {
			if (material.codigoBarras.equals(codigoBarras))
				return dtoMaterial(material);
		}
		throw new NegocioRemotoBibliotecaDesktopException("Não foi encontrado material com o código de barras '" + codigoBarras + "'.");
	}

	/**
	 * Empresta os materiais disponíveis e renova os que estão emprestados ao usuário: todas as
	 * operações ou nenhuma.
	 */
	@Override
	public RetornoOperacoesCirculacaoDTO realizarOperacoes(List<EmprestimoDto> operacoes, int idUsuario, String senha, int idOperador,
			int idRegistroEntrada, int idBiblioteca) throws NegocioRemotoBibliotecaDesktopException {
		UsuarioBibliotecaDto usuario = populaDadosUsuario(usuarios.get(idUsuario));
		if (!usuario.senha.equals(senha))
			throw new NegocioRemotoBibliotecaDesktopException("A senha do usuário não confere.");
		boolean possuiAtraso = false;
		for (EmprestimoDto emprestimo : usuario.emprestimos)
			possuiAtraso |= emprestimo.status == EmprestimoDto.STATUS_ATRASADO;

		for (EmprestimoDto operacao : operacoes) {
			Material material = materialPorId(operacao.materialDto.idMaterial);
			Emprestimo ativo = emprestimoAtivo(material);
			String erro = null;
			if (ativo == null && material.idBiblioteca != idBiblioteca)
				erro = "O material " + material.codigoBarras + " não pertence à biblioteca de operação.";
			else if (ativo == null && possuiAtraso)
				erro = "O usuário possui empréstimos em atraso e não pode emprestar o material " + material.codigoBarras + ".";
			else if (ativo != null && ativo.usuario != usuario)
				erro = "O material " + material.codigoBarras + " está emprestado a outro usuário.";
			else if (ativo != null && atrasado(ativo))
				erro = "O empréstimo do material " + material.codigoBarras + " está em atraso e não pode ser renovado.";
			if (erro != null)
				throw new NegocioRemotoBibliotecaDesktopException(erro, material.id);
		}

		RetornoOperacoesCirculacaoDTO retorno = new RetornoOperacoesCirculacaoDTO();
		for (EmprestimoDto operacao : operacoes) {
			Material material = materialPorId(operacao.materialDto.idMaterial);
			Emprestimo emprestimo = emprestimoAtivo(material);
			int tipo = emprestimo == null ? 0 : 1;
			if (emprestimo == null) {
				emprestimo = novoEmprestimo(material, usuario, LocalDate.now().plusDays(DIAS_PRAZO));
				emprestimos.add(emprestimo);
				retorno.numeroAutenticacao = numeroAutenticacao();
			} else {
				emprestimo.prazosAnteriores.push(emprestimo.prazo);
				emprestimo.prazo = LocalDate.now().plusDays(DIAS_PRAZO);
				retorno.numeroAutenticacao2 = numeroAutenticacao();
			}
			retorno.operacoesRealizadas.add(operacao(tipo, emprestimo));
		}
		return retorno;
	}

	/**
	 * Devolve o material, informando os dias de atraso e as reservas do seu título.
	 */
	@Override
	public RetornoOperacoesCirculacaoDTO devolverMaterial(MaterialInformacionalDto material, int idOperador, int idBiblioteca)
			throws NegocioRemotoBibliotecaDesktopException {
		Emprestimo emprestimo = emprestimoAtivo(materialPorId(material.idMaterial));
		if (emprestimo == null)
			throw new NegocioRemotoBibliotecaDesktopException("O material " + material.codigoBarras + " não está emprestado.");
		emprestimo.devolucao = new Date();

		RetornoOperacoesCirculacaoDTO retorno = new RetornoOperacoesCirculacaoDTO();
		retorno.emprestimoRetornado = dtoEmprestimo(emprestimo);
		retorno.emprestimoRetornado.numeroAutenticacao = numeroAutenticacao();
		retorno.operacoesRealizadas.add(operacao(2, emprestimo));
		long diasAtraso = ChronoUnit.DAYS.between(emprestimo.prazo, LocalDate.now());
		if (diasAtraso > 0)
			retorno.mensagensComprovanteDevolucao.add("Material devolvido com " + diasAtraso + " dia(s) de atraso.");
		for (int[] reserva : reservas) {
			if (reserva[0] == emprestimo.material.idTitulo)
				retorno.mensagensComprovanteDevolucao.add(ThreadAcoes.TOKEN_AVISO_RESERVA + "O título " + titulos.get(reserva[0]).titulo
						+ " está reservado para " + usuarios.get(reserva[1]).nome + ". Separe o material " + material.codigoBarras + ".");
		}
		return retorno;
	}

	@Override
	public RetornoOperacoesCirculacaoDTO realizaCheckout(String codigoBarras, int idOperador) {
		RetornoOperacoesCirculacaoDTO retorno = new RetornoOperacoesCirculacaoDTO();
		for (Material material : materiais) {
			if (material.codigoBarras.equals(codigoBarras)) {
				retorno.materialRetornado = dtoMaterial(material);
				Emprestimo ativo = emprestimoAtivo(material);
				retorno.materialRetornado.emprestimoAtivoMaterial = ativo == null ? null : dtoEmprestimo(ativo);
			}
		}
		return retorno;
	}

	@Override
	public String generateFotoKey(int idFoto) {
		try {
			byte[] resumo = MessageDigest.getInstance("SHA-256").digest((idFoto + ":" + segredo).getBytes(StandardCharsets.UTF_8));
			return new BigInteger(1, resumo).toString(16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Desfaz um empréstimo, uma renovação ou uma devolução, com a autorização de um bibliotecário (papel 3).
	 */
	@Override
	public void desfazOperacao(int idEmprestimo, int tipo, String loginChefe, String senhaChefe, int idOperador, String sistemaOperacional)
			throws NegocioRemotoBibliotecaDesktopException {
		Operador chefe = operador(loginChefe, senhaChefe);
		if (chefe.papeis.stream().noneMatch(papel -> papel.startsWith("3_")))
			throw new NegocioRemotoBibliotecaDesktopException("O operador " + chefe.nome + " não tem permissão para desfazer operações.");
		Emprestimo emprestimo = emprestimos.stream().filter(e -> e.id == idEmprestimo).findFirst().orElse(null);
		if (emprestimo == null || (tipo == 1 && emprestimo.prazosAnteriores.isEmpty()) || (tipo == 2) != (emprestimo.devolucao != null))
			throw new NegocioRemotoBibliotecaDesktopException("A operação não pode ser desfeita.");
		if (tipo == 0)
			emprestimos.remove(emprestimo);
		if (tipo == 1)
			emprestimo.prazo = emprestimo.prazosAnteriores.pop();
		if (tipo == 2)
			emprestimo.devolucao = null;
	}

	@Override
	public List<EmprestimoDto> findEmprestimosAtivosUsuario(int idUsuario) {
		List<EmprestimoDto> ativos = new ArrayList<EmprestimoDto>();
		for (Emprestimo emprestimo : emprestimos) {
			if (emprestimo.devolucao == null && emprestimo.usuario.idUsuarioBiblioteca == idUsuario)
				ativos.add(dtoEmprestimo(emprestimo));
		}
		return ativos;
	}

	@Override
	public void cadastraDigitalUsuario(int idUsuario, byte[] digital, String dedo, int idOperador) throws NegocioRemotoBibliotecaDesktopException {
		UsuarioBibliotecaDto usuario = usuarios.get(idUsuario);
		if (usuario == null)
			throw new NegocioRemotoBibliotecaDesktopException("Usuário não encontrado.");
		if ("D".equals(dedo))
			usuario.digitalDedoDireito = digital;
		else
			usuario.digitalDedoEsquerdo = digital;
	}

	@Override
	public UsuarioBibliotecaDto populaDadosUsuarioUsandoDigital(byte[] digital) throws NegocioRemotoBibliotecaDesktopException {
		for (UsuarioBibliotecaDto usuario : usuarios.values()) {
			if (Arrays.equals(digital, usuario.digitalDedoDireito) || Arrays.equals(digital, usuario.digitalDedoEsquerdo))
				return populaDadosUsuario(usuario);
		}
		return null;
	}

	private Operador operador(String login, String senha) throws NegocioRemotoBibliotecaDesktopException {
		for (Operador operador : operadores) {
			if (operador.login.equals(login) && operador.senha.equals(senha))
				return operador;
		}
		throw new NegocioRemotoBibliotecaDesktopException("Login ou senha incorretos.");
	}

	private Material materialPorId(int idMaterial) {
		return materiais.stream().filter(m -> m.id == idMaterial).findFirst().get();
	}

	private Emprestimo emprestimoAtivo(Material material) {
		return emprestimos.stream().filter(e -> e.material == material && e.devolucao == null).findFirst().orElse(null);
	}

	private Emprestimo novoEmprestimo(Material material, UsuarioBibliotecaDto usuario, LocalDate prazo) {
		Emprestimo emprestimo = new Emprestimo();
		emprestimo.id = ++ultimoEmprestimo;
		emprestimo.material = material;
		emprestimo.usuario = usuario;
		emprestimo.prazo = prazo;
		return emprestimo;
	}

	private static boolean atrasado(Emprestimo emprestimo) {
		return emprestimo.prazo.isBefore(LocalDate.now());
	}

	private static Date data(LocalDate data) {
		return Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private static String numeroAutenticacao() {
		return UUID.randomUUID().toString().substring(0, 8).toUpperCase();
	}

	private static UsuarioBibliotecaDto resumoUsuario(UsuarioBibliotecaDto usuario) {
		UsuarioBibliotecaDto resumo = new UsuarioBibliotecaDto();
		resumo.idUsuarioBiblioteca = usuario.idUsuarioBiblioteca;
		resumo.nome = usuario.nome;
		resumo.cpf = usuario.cpf;
		resumo.matricula = usuario.matricula;
		resumo.siape = usuario.siape;
		resumo.passaporte = usuario.passaporte;
		resumo.idFoto = usuario.idFoto;
		return resumo;
	}

	private MaterialInformacionalDto dtoMaterial(Material material) {
		MaterialInformacionalDto dto = new MaterialInformacionalDto();
		dto.idMaterial = material.id;
		dto.codigoBarras = material.codigoBarras;
		dto.tituloDto = titulos.get(material.idTitulo);
		dto.idBiblioteca = material.idBiblioteca;
		dto.biblioteca = bibliotecas.get(material.idBiblioteca);
		dto.estaEmprestado = emprestimoAtivo(material) != null;
		dto.estaDisponivel = !dto.estaEmprestado;
		dto.situacao = dto.estaEmprestado ? "Emprestado" : "Disponível";
		return dto;
	}

	private EmprestimoDto dtoEmprestimo(Emprestimo emprestimo) {
		EmprestimoDto dto = new EmprestimoDto();
		dto.materialDto = dtoMaterial(emprestimo.material);
		dto.usuario = resumoUsuario(emprestimo.usuario);
		dto.status = atrasado(emprestimo) ? EmprestimoDto.STATUS_ATRASADO : 1;
		dto.prazoFormatado = new SimpleDateFormat(FORMATO_DATA).format(data(emprestimo.prazo));
		dto.dataDevolucaoFormatado = emprestimo.devolucao == null ? null : new SimpleDateFormat(FORMATO_DATA).format(emprestimo.devolucao);
		return dto;
	}

	private OperacaoBibliotecaDto operacao(int tipo, Emprestimo emprestimo) {
		OperacaoBibliotecaDto operacao = new OperacaoBibliotecaDto();
		operacao.tipo = tipo;
		operacao.idEmprestimo = emprestimo.id;
		operacao.codigoBarras = emprestimo.material.codigoBarras;
		operacao.infoMaterial = titulos.get(emprestimo.material.idTitulo).titulo + " (" + emprestimo.material.codigoBarras + ")";
		operacao.prazo = data(emprestimo.prazo);
		operacao.dataRealizacao = new Date();
		return operacao;
	}

	/**
	 * Inicia o servidor HTTP com o serviço da circulação e os arquivos.
	 * @param dados arquivo de dados
	 * @param pastaArquivos pasta servida em /arquivos/
	 */
	public static HttpServer inicia(File dados, File pastaArquivos) throws Exception {
		URL endereco = new URL(ResourceBundle.getBundle("br.ufrn.sigaa.biblioteca.circulacao.remoto.applicationContext").getString("enderecoServidorDesktop"));
		ServidorBibliotecaSubstituto servico = new ServidorBibliotecaSubstituto(dados);
		SimpleHttpInvokerServiceExporter exportador = new SimpleHttpInvokerServiceExporter();
		exportador.setService(servico);
		exportador.setServiceInterface(BibliotecaCirculacaoDesktopRemoteService.class);
		exportador.afterPropertiesSet();

		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", endereco.getPort()), 0);
		servidor.createContext(endereco.getPath(), exportador);
		servidor.createContext("/arquivos/", troca -> {
			File arquivo = new File(pastaArquivos, troca.getRequestURI().getPath().substring("/arquivos/".length()));
			boolean permitido = arquivo.isFile() && arquivo.getCanonicalPath().startsWith(pastaArquivos.getCanonicalPath());
			responde(troca, permitido ? 200 : 404, permitido ? Files.readAllBytes(arquivo.toPath()) : new byte[0]);
		});
		servidor.createContext("/verArquivo", troca -> {
			Map<String, String> parametros = new HashMap<String, String>();
			for (String parametro : String.valueOf(troca.getRequestURI().getQuery()).split("&"))
				parametros.put(parametro.split("=")[0], parametro.substring(parametro.indexOf('=') + 1));
			boolean permitido = parametros.getOrDefault("idArquivo", "").matches("\\d+")
					&& servico.generateFotoKey(Integer.parseInt(parametros.get("idArquivo"))).equals(parametros.get("key"));
			responde(troca, permitido ? 200 : 403, permitido ? imagemEmBranco() : new byte[0]);
		});
		servidor.createContext("/img/no_picture.png", troca -> responde(troca, 200, imagemEmBranco()));
		servidor.start();
		return servidor;
	}

	private static void responde(HttpExchange troca, int status, byte[] corpo) throws IOException {
		troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
		troca.getResponseBody().write(corpo);
		troca.close();
	}

	/** Imagem em branco (PNG) no lugar das fotos */
	private static byte[] imagemEmBranco() throws IOException {
		BufferedImage imagem = new BufferedImage(100, 130, BufferedImage.TYPE_INT_RGB);
		Graphics g = imagem.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 130);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(imagem, "png", png);
		return png.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		File dados = new File(args.length > 0 ? args[0] : "stubs/dados-servidor.txt");
		File pastaArquivos = new File(args.length > 1 ? args[1] : "stubs/arquivos");
		HttpServer servidor = inicia(dados, pastaArquivos);
		System.out.println("Substituto do servidor da biblioteca em http://localhost:" + servidor.getAddress().getPort());
	}

}
