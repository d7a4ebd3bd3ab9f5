/*
 * Shows a small window where the user picks one library, from those they may operate, for the
 * circulation module. It works in one of two modes, chosen by which constructor runs: the initial
 * choice made right after login, or a later change requested from the loan form. Each constructor
 * stores its caller and the library list, builds the components, fills the combo box in list
 * order, centres the window and shows it. On confirmation, the selected combo index is used to
 * read the matching entry of the same list, and the result goes back to whichever caller started
 * the window.
 */
package br.ufrn.sigaa.biblioteca.circulacao.gui;

import br.ufrn.sigaa.biblioteca.circulacao.BibliotecaCirculacao;
import br.ufrn.sigaa.biblioteca.integracao.dtos.BibliotecaDTO;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Janela para escolher a bibloteca que será utilizada na operação
 *
 */


public class JanelaEscolheBibliotecaOperacao extends javax.swing.JFrame {

    /**
     * Set only by the login-mode constructor and used only when escolhendoBibliotecaInicial is
     * true; it stays null in the loan-form mode.
     */
    private JanelaLogin janelaLogin;
    /**
     * Set only by the loan-form constructor and used only when escolhendoBibliotecaInicial is
     * false; it stays null in the login mode.
     */
    private FormEmprestimo formEmprestimo;
    /**
     * Combo box items are added in this list's order, so a combo index is also an index into this
     * list. The list must not change while the window is open, or the two would no longer line up.
     */
    private List<BibliotecaDTO> bibliotecasPermisaoUsuario;
    /**
     * Chooses where the confirmed library is sent: true sends it to janelaLogin, false sends it to
     * formEmprestimo.
     */
    private boolean escolhendoBibliotecaInicial = false;

    /**
     * Cria a janela de escolha da biblioteca inicial, chamada a partir do login.
     *
     *
     * @param janelaLogin                   janela principal da aplicação.
     * @param bibliotecasPermisaoUsuario    lista de bibliotecas que o usuário
     *                                      autenticado possui permissão para acessar
     */
    public JanelaEscolheBibliotecaOperacao(JanelaLogin janelaLogin, List<BibliotecaDTO> bibliotecasPermisaoUsuario) {
        this.janelaLogin = janelaLogin;
        this.bibliotecasPermisaoUsuario = bibliotecasPermisaoUsuario;
        this.escolhendoBibliotecaInicial = true;

        // Must run before the label, combo box and size are used below, because it creates the
        // components and calls pack().
        initComponents();

        this.setTitle("Biblioteca para operar o módulo de circulação");
        // This replaces the label text loaded from the resource map in initComponents, and the
        // next line replaces its font too.
        jLabelDescicaoTela.setText("<html>Caro Usuário, <br/> Foram detectadas permissões para operar em mais de uma biblioteca <br/> Por favor, escolha qual a biblioteca que se deseja utilizar no momento.</html>");
        jLabelDescicaoTela.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));

        // Centring relies on getWidth/getHeight already holding the packed size. For example, a
        // 1280-wide screen and a 560-wide window give posX = (1280 - 560) / 2 = 360.
        int posX = (Toolkit.getDefaultToolkit().getScreenSize().width - getWidth()) / 2;
        int posY = (Toolkit.getDefaultToolkit().getScreenSize().height - getHeight()) / 2;


        // Adds each description at the same index as its DTO, which the confirm handler depends
        // on. If the list is empty, nothing is selected, so confirming would call get(-1) and
        // throw IndexOutOfBoundsException.
        for(BibliotecaDTO biblioteca : bibliotecasPermisaoUsuario){
            this.jComboBoxBibliotecasPermissao.addItem(biblioteca.getDescricaoBiblioteca());
        }

        this.setLocation(posX, posY);
        this.setResizable(false);
        this.setVisible(true);
        // This overrides the EXIT_ON_CLOSE set in initComponents. Here it leaves it unchanged, so
        // closing the initial-choice window ends the application.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    }

    /**
     * Cria a janela para trocar a biblioteca de operação, chamada a partir do formulário de empréstimo.
     *
     *
     * @param formEmprestimo                janela principal da aplicação.
     * @param bibliotecasPermisaoUsuario    lista de bibliotecas que o usuário
     *                                      autenticado possui permissão para acessar
     */
    public JanelaEscolheBibliotecaOperacao(FormEmprestimo formEmprestimo, List<BibliotecaDTO> bibliotecasPermisaoUsuario) {
        this.formEmprestimo = formEmprestimo;
        this.bibliotecasPermisaoUsuario = bibliotecasPermisaoUsuario;
        this.escolhendoBibliotecaInicial = false;

        initComponents();

        this.setTitle("Biblioteca para operar o módulo de circulação");
        jLabelDescicaoTela.setText("<html>Caro Usuário, <br/> Escolha a biblioteca para operar o módulo de circulação.</html>");
        jLabelDescicaoTela.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));

        int posX = (Toolkit.getDefaultToolkit().getScreenSize().width - getWidth()) / 2;
        int posY = (Toolkit.getDefaultToolkit().getScreenSize().height - getHeight()) / 2;


        for(BibliotecaDTO biblioteca : bibliotecasPermisaoUsuario){
            this.jComboBoxBibliotecasPermissao.addItem(biblioteca.getDescricaoBiblioteca());
        }

        this.setLocation(posX, posY);
        this.setResizable(false);
        this.setVisible(true);
        // Replaces the EXIT_ON_CLOSE set in initComponents, so closing this window only hides it.
        // The loan form keeps running and no library change happens.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents()
   {
      jComboBoxBibliotecasPermissao = new JComboBox();
      jButtonConfirmaEscolhaBiblioteca = new JButton();
      jSeparator1 = new JSeparator();
      jLabelDescicaoTela = new JLabel();

      // This default is overwritten by each constructor after initComponents returns.
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      setName("Form");

      jComboBoxBibliotecasPermissao.setName("jComboBoxBibliotecasPermissao");
      jComboBoxBibliotecasPermissao.addActionListener(new ActionListener() {
         @Override
          public void actionPerformed(ActionEvent evt) {
            jComboBoxBibliotecasPermissaoActionPerformed(evt);
         }
      });
      jComboBoxBibliotecasPermissao.addKeyListener(new KeyAdapter() {
         @Override
          public void keyPressed(KeyEvent evt) {
            jComboBoxBibliotecasPermissaoKeyPressed(evt);
         }
      });

      // Loads the button text and the label font and text from the resources of this class,
      // through the Swing Application Framework instance registered for BibliotecaCirculacao.
      ResourceMap resourceMap = Application.getInstance(BibliotecaCirculacao.class).getContext().getResourceMap(JanelaEscolheBibliotecaOperacao.class);
      jButtonConfirmaEscolhaBiblioteca.setText(resourceMap.getString("jButtonConfirmaEscolhaBiblioteca.text"));
      jButtonConfirmaEscolhaBiblioteca.setName("jButtonConfirmaEscolhaBiblioteca");
      jButtonConfirmaEscolhaBiblioteca.addActionListener(new ActionListener() {
         @Override
          public void actionPerformed(ActionEvent evt) {
            jButtonConfirmaEscolhaBibliotecaActionPerformed(evt);
         }
      });

      jSeparator1.setName("jSeparator1");

      jLabelDescicaoTela.setFont(resourceMap.getFont("jLabelDescicaoTela.font"));
      jLabelDescicaoTela.setText(resourceMap.getString("jLabelDescicaoTela.text"));
      jLabelDescicaoTela.setName("jLabelDescicaoTela");

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // The combo box is fixed at 451 px, 52 px from the left, and the button at 250 px, 151 px
      // from the left. The separator and label stretch from a preferred 538 px.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup(layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                     .addComponent(jLabelDescicaoTela, GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)))
               .addGroup(layout.createSequentialGroup()
                  .addGap(52, 52, 52)
                  .addComponent(jComboBoxBibliotecasPermissao, GroupLayout.PREFERRED_SIZE, 451, GroupLayout.PREFERRED_SIZE))
               .addGroup(layout.createSequentialGroup()
                  .addGap(151, 151, 151)
                  .addComponent(jButtonConfirmaEscolhaBiblioteca, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addComponent(jLabelDescicaoTela, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jComboBoxBibliotecasPermissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(jButtonConfirmaEscolhaBiblioteca)
            .addGap(47, 47, 47))
      );

      pack();
   }// </editor-fold>//GEN-END:initComponents

    private void jComboBoxBibliotecasPermissaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxBibliotecasPermissaoActionPerformed
    }//GEN-LAST:event_jComboBoxBibliotecasPermissaoActionPerformed

    private void jButtonConfirmaEscolhaBibliotecaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonConfirmaEscolhaBibliotecaActionPerformed
        // Returns -1 when no item is selected, which can only happen when the list was empty.
        int indexBibliotecaSelecionada = this.jComboBoxBibliotecasPermissao.getSelectedIndex();

        // Works because the combo items were added in the same order as
        // bibliotecasPermisaoUsuario.
        BibliotecaDTO bibliotecaEscolhida = bibliotecasPermisaoUsuario.get(indexBibliotecaSelecionada);

        // The window is hidden and released before the caller is notified, so it is gone before
        // any follow-up window appears.
        setVisible(false);
        dispose();

        // The flag set by the constructor decides which caller receives the choice. The other
        // caller field is null, so it must not be touched here.
        if(escolhendoBibliotecaInicial){
            // The chosen library is handed to the login window before the application is started
            // from it.
            janelaLogin.configuraBibliotecaEscolhida(bibliotecaEscolhida);

            janelaLogin.iniciaAplicacaoBiblioteca();
        }else{
            formEmprestimo.alterarBibliotecaOperacao(bibliotecaEscolhida);
        }
    }//GEN-LAST:event_jButtonConfirmaEscolhaBibliotecaActionPerformed

    private void jComboBoxBibliotecasPermissaoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jComboBoxBibliotecasPermissaoKeyPressed
        // Enter in the combo box acts like clicking the confirm button, running the same handler
        // with the current selection.
        if(evt.getKeyCode()==KeyEvent.VK_ENTER){
            jButtonConfirmaEscolhaBiblioteca.doClick();
        }
    }//GEN-LAST:event_jComboBoxBibliotecasPermissaoKeyPressed


// Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton jButtonConfirmaEscolhaBiblioteca;
   /**
    * Raw JComboBox holding description strings. The DTO for an item is found only through its
    * index in bibliotecasPermisaoUsuario.
    */
   private JComboBox jComboBoxBibliotecasPermissao;
   private JLabel jLabelDescicaoTela;
   private JSeparator jSeparator1;
   // End of variables declaration//GEN-END:variables

}
