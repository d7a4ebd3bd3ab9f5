package br.ufrn.arq.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Classe que registra todas as operações realizadas pelo usuário que estiver logado na
 * aplicação de circulação.
 *
 *
 */
public class RegistraOperacoesUsuariosUtil {
	
	/** Arquivo que mantêm o log de operações */
	private static PrintWriter arquivoOperacoesUsuario = null;
		
	/** Nome do diretório base dos arquivos de operações dos usuário logado */
	public static final String DIRETORIO_REGISTRA_OPERACOES_USUARIO = "registro_operacoes";
	
	/** Formato da data */
	public static final SimpleDateFormat formatadorData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	
	/** Caracter de fim de linha */
	private static final String fimDelinha = "\r\n";
		
	/** Objeto singleton para salvar log */
	private static RegistraOperacoesUsuariosUtil singleton;
	
	private RegistraOperacoesUsuariosUtil(){
		
	}
	
	/**
	 * Método que retorna uma instância do objeto singleton para manipular o log
	 * @return
	 */
	public static RegistraOperacoesUsuariosUtil getInstance() {
		
		if(singleton == null) {
			singleton = new RegistraOperacoesUsuariosUtil();
		}
		
		return singleton;
	}
	 
	/**
	 * Abre o arquivo de logs de operações do usuário
	 */
	private void inicarRegistosOperacoesUsuario() {
		
		// Verifica se a pasta que guarda os arquivos de operações está criada
		File diretorio = new File(DIRETORIO_REGISTRA_OPERACOES_USUARIO);
		if(!diretorio.exists()) {
			// mkdir creates only the last directory level and its result is not checked. If it
			// fails, the FileWriter below throws, the exception is swallowed, the writer stays
			// null and registrarOperacoesUsuario skips the write.
			diretorio.mkdir();
		}
		
		// Recupera o nome do arquivo do usuário que efetuou o login hoje
		String nomeArquivo = recuperaNomeCompletoArquivo(new Date());	
			try {
				arquivoOperacoesUsuario = new PrintWriter(new BufferedWriter(new FileWriter(nomeArquivo, true)), true);
			} catch (IOException e) {
			}	
	}
	
	/**
	 * Finaliza a operação de log
	 */
	private void finalizarRegistroOperacaoUsuario() {
		if (arquivoOperacoesUsuario != null) {
			arquivoOperacoesUsuario.flush();
			arquivoOperacoesUsuario.close();
			arquivoOperacoesUsuario = null;
		}
	}
	
	/**
	 * Recupera o nome do arquivo dos logs das operações do usuário, retornando o nome
	 * do arquivo que guarda o log do usuário logado na data informada 
	 * @param data
	 * 		Data que o usuário efetuou o login
	 * @return
	 * 		Nome do arquivo que possui o log do determinado usuário
	 */
	private String recuperaNomeArquivo(Date data) {
		//recupera o nome do arquivo que possui o log do usuário logado
		Calendar dataExecucao = Calendar.getInstance();
		dataExecucao.setTime(data);
		
		// recupera o número do dia da data informada
		String dia = String.valueOf(dataExecucao.get(Calendar.DAY_OF_MONTH));
		// The day and the month are padded to two digits, so the names (yyyyMMdd) follow the order
		// of the dates. Month 3 and day 7 give the year followed by "0307".
		if(dia.length() == 1) {
			dia = "0" + dia;
		}
		
		// recupera o número do mês da data informada
		String mes = String.valueOf(dataExecucao.get(Calendar.MONTH) + 1);
		if(mes.length() == 1) {
			mes = "0" + mes;
		}
		
		// recupera o ano da data informada
		String ano = String.valueOf(dataExecucao.get(Calendar.YEAR));
		
		// nome do arquivo a ser gerado: ano, mês e dia concatenados
		return ano + mes + dia;
	}
	
	/**
	 * Recupera o caminho onde os arquivos de logs das operações dos usuários ficam armazenados
	 */
	private String recuperaCaminhoArquivosLog () {
		return DIRETORIO_REGISTRA_OPERACOES_USUARIO + "/"; 
	}
	
	/**
	 * Monta um nome completo para o arquivo dos logs das operações do usuário logado
	 * @param data
	 * @return
	 */
	private String recuperaNomeCompletoArquivo(Date data) {
		return recuperaCaminhoArquivosLog() + recuperaNomeArquivo(data);
	}
	
	/**
	 * Registra a operação que o usuário logado efetuou
	 * @param operacao
	 * 		Operação realizada pelo usuário
	 * @param dadosOperacao
	 * 		Operações efetuadas pelo usuário
	 */
	public void registrarOperacoesUsuario(String operador, 
			String operacao, 
			String dadosOperacao,
			String nomeUsuario){
		try {
			// The file is opened and closed on every call, so each entry goes, in append mode,
			// into the file named for the date at the moment of the call.
			inicarRegistosOperacoesUsuario();
			
			StringBuilder log = new StringBuilder();
			
			// Entry shape: "[dd/MM/yyyy HH:mm:ss] Operador: x => operacao", then ": dados. " and "
			// Para o usuario: nome. " only when those are non-empty.
			log.append("[").append(formatadorData.format(new Date())).append("] ");
			log.append("Operador: ").append(operador).append(" => ");
			log.append(operacao);
			
			if(StringUtils.notEmpty(dadosOperacao)) {
				log.append(": ").append(dadosOperacao).append(". ");
			}
			
			if(StringUtils.notEmpty(nomeUsuario)) {
				log.append(" Para o usuario: ").append(nomeUsuario).append(". "); 
			}
			
			if (arquivoOperacoesUsuario != null)  {
				arquivoOperacoesUsuario.write(log + fimDelinha);
				// The PrintWriter autoflush does not cover write, so this flush pushes the line
				// out before the close.
				arquivoOperacoesUsuario.flush();
			}
		} finally {
			finalizarRegistroOperacaoUsuario();
		}
	}
	
	/**
	 * Recupera as informações de todas as operações registradas pelo usuário em uma determinada data 
	 * @param data
	 * 		Data que o usuário efetuou o login 
	 * @return
	 * 		String contendo os registros do usuário no logado na data informada
	 */
	public String recuperaRegistrosOperacoesUsuario(Date data) {
		// Recupera o nome do arquivo de operações do usuário
		String nomeArquivo = recuperaNomeCompletoArquivo(data);
		File arquivo = new File(nomeArquivo);
	
		StringBuilder registros = new StringBuilder();

		try {
			// Verifica a existência do arquivo de operação
			if(!arquivo.exists()) {
				// A missing file gives null, while an existing empty file gives an empty string.
				return null;
			}
			
			// Recupera os registros
		    FileReader reader = new FileReader(arquivo);
		    BufferedReader bufReader = new BufferedReader(reader);
		    String linha = null;
		    do {
				linha = bufReader.readLine();
			    if (linha != null) {
			      // Every line, including the last, ends with \r\n regardless of how it was
			      // stored.
			      registros.append(linha).append(fimDelinha);
			    }
			 } while (linha != null);
		    bufReader.close();
		    reader.close();
		} catch (FileNotFoundException ex) {
				return null;
		} catch (IOException ex) {
			return null;
		}
		
		return registros.toString();	
	}
	
	/**
	 * Apaga os registros de operações de usuários de um intervalo de datas 
	 * @param dataInicial
	 * 		Menor data do intervalo 
	 * @param dataFinal
	 * 		Maior data do intervalo
	 */
	public void apagaRegistrosOperacoesUsuario(Date dataInicial, Date dataFinal) {
		// Recupera os nomes dos arquivos que representam as datas no intervalo
		int nomePrimeiroArquivo = Integer.parseInt(recuperaNomeArquivo(dataInicial));
		// The names are compared as integers, and every integer between them is tried, not only
		// real dates. Only names that exist as files are deleted. An end date earlier than the
		// start deletes nothing.
		int nomeUltimoArquivo = Integer.parseInt(recuperaNomeArquivo(dataFinal));
		
		// Apaga os arquivos de cada data no intervalo inicial
		for (int index = nomePrimeiroArquivo; index <= nomeUltimoArquivo; index++) {
			// Verifica a existência do arquivo e apaga os registros
			File arquivo = new File(recuperaCaminhoArquivosLog() + index);
			if(arquivo.exists()) {
				arquivo.delete();
			}
		}
	}
	
	
}
