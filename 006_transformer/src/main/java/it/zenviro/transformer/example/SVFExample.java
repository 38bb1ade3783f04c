package it.zenviro.transformer.example;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.svf.FUNToSVFContent;
import it.zenviro.transformer.svf.TelbetixSVFImpl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * The library's caller: reads a backend answer from an XML file, runs the FUN written in the other
 * arguments through a connection that answers with that XML, and prints what FUNToSVFContent made
 * of it.
 *
 * Arguments: <answer.xml> <FUN text ...>
 */
public class SVFExample {

	public static void main(String[] args) throws IOException {
		String xml = Files.readString(Path.of(args[0]));
		FUN fun = new FUN(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
		// The answer is always read into a TelbetixSVFImpl, which holds the getters printed here.
		TelbetixSVFImpl svf = (TelbetixSVFImpl) new FUNToSVFContent(new Connection(xml)).transform(fun);
		System.out.println("Data: " + svf.getData());
		System.out.println("Messages: " + svf.getMessages());
		System.out.println("Setup: " + svf.getSetup());
		System.out.println("Variables: " + svf.getVariables());
		System.out.println("Debug info: " + svf.getDebugInfo());
	}
}
