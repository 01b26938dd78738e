/*
 * Keeps the medicine list in a private app file as a sequence of serialized Remedio objects, plus
 * a second, line-based text file. consultar reads objects until the end of the file. inserir,
 * atualizar and remover each start from consultar, change the list in memory and rewrite the whole
 * file, and they return without writing when consultar marked the read incomplete. The stream
 * fields are reassigned by every call, so calls on one instance should not overlap.
 */
package com.valnodor.dados;

import android.content.Context;
import android.util.Log;

import com.valnodor.basicas.Remedio;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class RemediosAtuais {
	
	private Context ctx;

	/**
	 * Database.onCreate reads this file through consultar to move its medicines into the SQLite
	 * table.
	 */
	private String FILENAME = "lista_remedios";
	/**
	 * Read by verificarPremium and obterTokenPremium, and replaced by obterPremium.
	 */
	private String FILENAME_PREMIUM = "premium_version";
	
	private FileOutputStream fileOutput;
	private FileInputStream fileInput;
	private ObjectOutputStream objOutput;
	private ObjectInputStream objInput;
	// Set by consultar when a record could not be read: the file then holds more than the list,
	// and rewriting it from the list would lose the rest.
	private boolean leituraIncompleta;
	
	public RemediosAtuais(Context ctx){
		this.ctx = ctx;
	}
	
	//inserir um remedio a lista atual contendo todos os remedios
	public void inserir(Remedio remedio){
		
		// There is no in-place append: the whole list is loaded, the new medicine is added at the
		// end, and everything is written back. Duplicate IDs are not checked.
		ArrayList<Remedio> remedios = consultar();
		int i;
		
		if(leituraIncompleta)
			return;
		remedios.add(remedio);	
		
		try {
			
			// MODE_PRIVATE replaces the old content, so the loop below must write every record,
			// old ones included.
			fileOutput = ctx.openFileOutput(FILENAME,Context.MODE_PRIVATE);
			
			try {
				
				// A single ObjectOutputStream writes one header followed by all objects, which is
				// the layout consultar reads back.
				objOutput = new ObjectOutputStream(fileOutput);
				
				for(i = 0; i < remedios.size() ; i++)
					objOutput.writeObject(remedios.get(i));
				
				objOutput.flush();
				objOutput.close();
				
	
			} catch (IOException e) {
				e.printStackTrace();
			}
	
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}			
		
	}
	
	//pegar todos os remedios contidos na lista de atual
	public ArrayList<Remedio> consultar(){
		
		ArrayList<Remedio> remedios = new ArrayList<Remedio>();	
		leituraIncompleta = false;

		try {
			
			Object obj = null;
			
			int i = 0;
			
			// A missing file throws FileNotFoundException, which is caught below, so the result is
			// an empty list with leituraIncompleta left false.
			fileInput = ctx.openFileInput(FILENAME);
			
			try {
				
				objInput = new ObjectInputStream(fileInput);
				
				// le objetos ate o fim do arquivo (ou ate uma falha de leitura)
				do{
					
					try{
						
						// Any exception here, including end of file, sets obj to null and ends the
						// loop. A record that cannot be read cuts the list short at that point and
						// marks the read as incomplete.
						obj = objInput.readObject();
						
					}catch(EOFException e)
					{
						obj = null;
					}catch(Exception e) 
					{
						obj = null;
						leituraIncompleta = true;
					}
					
					if(obj != null)
					{
						remedios.add((Remedio) obj);
						// i counts read attempts, so each log line starts with the record's
						// position in the file, beginning at 0.
						Log.v("int",i +((Remedio) obj).getNome());
					}
						
					i++;
					
				}while(obj != null);
				
				objInput.close();
				fileInput.close();
				
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}

					
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
		
		return remedios;
	}
	
	//atualizar um item contendo na lista de remedios atuais
	private void atualizar(Remedio remedio){
		
		ArrayList<Remedio> remedios = consultar();
		int i;
		
		if(leituraIncompleta)
			return;
		try {
			
			fileOutput = ctx.openFileOutput(FILENAME,Context.MODE_PRIVATE);
			
			try {
				
				objOutput = new ObjectOutputStream(fileOutput);
				
				// Records are matched by getID. Each record with remedio's ID is replaced by it,
				// and the others are written back unchanged in the same order. If no ID matches,
				// the file is rewritten as it was and remedio is not added.
				for(i = 0; i < remedios.size();i++)
					if(remedios.get(i).getID() != remedio.getID())
						objOutput.writeObject(remedios.get(i));
					else {
						remedios.set(i, remedio);
						objOutput.writeObject(remedio);
					}
				
				objOutput.flush();
				objOutput.close();
				fileOutput.close();
				

			} catch (IOException e) {
				e.printStackTrace();
			}

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		
	}
	
	//remover um remedio da lista de remedios atuais
	private void remover(Remedio remedio){
		
		ArrayList<Remedio> remedios = consultar();
		int i;

		if(leituraIncompleta)
			return;
		
		try {
			
			fileOutput = ctx.openFileOutput(FILENAME,Context.MODE_PRIVATE);
			
			try {
				
				objOutput = new ObjectOutputStream(fileOutput);
				
				for(i = 0; i < remedios.size() ; i++){
					// Every record with remedio's ID is dropped. If none match, the file is
					// rewritten unchanged.
					if(remedios.get(i).getID() != remedio.getID())
						objOutput.writeObject(remedios.get(i));
				}

				objOutput.flush();
				objOutput.close();
			

			} catch (IOException e) {
				e.printStackTrace();
			}

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the text file's lines in order, without line breaks, or an empty list when the file
	 * is missing.
	 */
	public ArrayList<String> verificarPremium(){
		
		ArrayList<String> premium_lista = new ArrayList<String>();
		String linha;
		
		try {
			
			BufferedReader input_buffer = new BufferedReader(new InputStreamReader(ctx.openFileInput(FILENAME_PREMIUM)));
			
			try {
				
				while(input_buffer.ready()){
					
					linha = input_buffer.readLine();
					
					premium_lista.add(linha);
								
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		
		
		return premium_lista;
	}
	
	public void obterPremium(ArrayList<String> lista){
		String linha = "";
		
		try {
			
			fileOutput = ctx.openFileOutput(FILENAME_PREMIUM,Context.MODE_PRIVATE);
			
			try {
				
				// Each entry is followed by "\n", so a list such as [a, b] is stored as "a\nb\n"
				// and verificarPremium reads it back as two lines.
				for(int i = 0; i < lista.size(); i++)
					linha += lista.get(i)+"\n";

				fileOutput.write(linha.getBytes());
				fileOutput.flush();
				fileOutput.close();
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	public String obterTokenPremium(){
		
		ArrayList<String> lista_token = new ArrayList<String>();
		String linha;
		String token = "";
		
		
		try {
			BufferedReader input_buffer = new BufferedReader(new InputStreamReader(ctx.openFileInput(FILENAME_PREMIUM)));
			
			try {
				
				while(input_buffer.ready()){
					
					linha = input_buffer.readLine();
					
					lista_token.add(linha);
					
				}
				
				// A token is only taken when the file has exactly four lines, and it is the third
				// line: lines [p, q, r, s] give "r". Any other count, or a missing file, returns
				// "".
				if(lista_token.size() == 4){
					token = lista_token.get(2);
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return token;
		
	}	
	
	public void delete(){
		// After this, consultar and verificarPremium both return empty lists.
		ctx.deleteFile(this.FILENAME);
		ctx.deleteFile(this.FILENAME_PREMIUM);
	}
	
}
